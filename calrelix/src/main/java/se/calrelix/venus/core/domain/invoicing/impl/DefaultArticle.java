/*
 * Maps a sellable article with its number, name and unit price, and lists the invoice rows made
 * from it. A row copies these values when it is created, so later changes to the article leave
 * existing rows as they were. The named query returns all articles sorted by number. Because the
 * number is a string, the order is textual, so "10" sorts before "9".
 */
package se.calrelix.venus.core.domain.invoicing.impl;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import se.calrelix.venus.core.domain.invoicing.Article;
import se.calrelix.venus.core.domain.invoicing.ArticleData;

@Entity
@NamedQueries({
    @NamedQuery(name = "Article.findAll", query = "SELECT a FROM DefaultArticle a ORDER BY a.number")})
public class DefaultArticle implements Article {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String number;

    @Column
    private String name;

    @Column
    private Double price;

    // The invoice rows made from this article.
    @OneToMany(mappedBy = "article", targetEntity = DefaultArticleData.class)
    private List<ArticleData> articleDataList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    // There is no setter, so callers work on the list returned here, which is created on first
    // use; it is the inverse side of the row's article field.
    public List<ArticleData> getArticleDataList() {
        if (articleDataList == null) {
            articleDataList = new ArrayList<ArticleData>();
        }
        return articleDataList;
    }
}
