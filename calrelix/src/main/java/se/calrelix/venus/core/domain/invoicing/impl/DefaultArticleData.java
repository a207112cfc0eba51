/*
 * Maps an invoice row that copies an article's number, name and price when it is built, and adds
 * an amount, a discount and an optional fixed total. The row belongs to one invoice and may still
 * point at its source article. Its values are read from its own columns, not from the article.
 * getTotal derives the line amount unless a total has been stored, and clearTotal returns it to
 * the derived value.
 */
package se.calrelix.venus.core.domain.invoicing.impl;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import se.calrelix.venus.core.domain.invoicing.Article;
import se.calrelix.venus.core.domain.invoicing.ArticleData;
import se.calrelix.venus.core.domain.invoicing.DiscountUnit;
import se.calrelix.venus.core.domain.invoicing.Invoice;

/**
 * One invoice row: a copy of an article's number, name and price, with amount and discount.
 */
@Entity
public class DefaultArticleData implements ArticleData {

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

    @Column
    private Double amount;

    @Column
    private Double discount;

    /**
     * Defaults to currency, so a discount with no chosen unit is subtracted as an amount; the unit
     * is stored by constant name.
     */
    @Enumerated(EnumType.STRING)
    private DiscountUnit discountUnit = DiscountUnit.CURRENCY;

    // A set total overrides the one computed from price, amount and discount.
    @Column
    private Double total;

    @ManyToOne(targetEntity = DefaultArticle.class)
    private Article article;

    @ManyToOne(targetEntity = DefaultInvoice.class)
    private Invoice invoice;

    /**
     * Used by JPA; with every value null, getTotal gives 0.0.
     */
    public DefaultArticleData() {
    }

    /**
     * A null article leaves number, name and price null, and getTotal then counts the price as 0.
     */
    public DefaultArticleData(Article article) {
        this.article = article;
        if (article != null) {
            this.number = article.getNumber();
            this.name = article.getName();
            this.price = article.getPrice();
        }
    }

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

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public DiscountUnit getDiscountUnit() {
        return discountUnit;
    }

    public void setDiscountUnit(DiscountUnit discountUnit) {
        this.discountUnit = discountUnit;
    }

    // Price times amount less the discount, unless a total has been set. Null parts count as 0.
    public Double getTotal() {
        if (total != null) {
            return total;
        }
        double sum = (price != null ? price : 0.0) * (amount != null ? amount : 0.0);
        double off = discount != null ? discount : 0.0;
        // Price 100 and amount 3 give 300, so a discount of 10 gives 290 as currency and 270 as
        // percentage. A percentage above 100, or a currency discount above the sum, gives a
        // negative total.
        return discountUnit == DiscountUnit.PERCENTAGE ? sum * (1 - off / 100) : sum - off;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * Afterwards getTotal computes again from price, amount and discount.
     */
    public void clearTotal() {
        this.total = null;
    }
}
