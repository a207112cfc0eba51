/*
 * Contract for one article line. It keeps its own number, name and price beside a link to its
 * Article, belongs to an Invoice, and carries an amount, a discount and a total.
 */
package se.calrelix.venus.core.domain.invoicing;

import java.io.Serializable;

import se.calrelix.venus.core.domain.DomainEntity;

public interface ArticleData extends Serializable, DomainEntity {

    void setId(Long id);

    String getNumber();

    void setNumber(String number);

    void setName(String name);

    Double getPrice();

    void setPrice(Double price);

    Article getArticle();

    void setArticle(Article article);

    Invoice getInvoice();

    Double getAmount();

    void setAmount(Double amount);

    Double getDiscount();

    void setDiscount(Double discount);

    /**
     * The unit tells whether the discount value is read as a currency sum or as a percentage.
     */
    DiscountUnit getDiscountUnit();

    void setDiscountUnit(DiscountUnit discountUnit);

    Double getTotal();

    void setTotal(Double total);

    void clearTotal();
}
