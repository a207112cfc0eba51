/*
 * Contract for a sellable article entity with a number, a name and a price. Its article data list
 * holds the lines that refer back to it.
 */
package se.calrelix.venus.core.domain.invoicing;

import java.io.Serializable;
import java.util.List;

import se.calrelix.venus.core.domain.DomainEntity;

public interface Article extends Serializable, DomainEntity {

    public String getNumber();

    public Double getPrice();

    public void setId(Long id);

    void setName(String name);

    void setNumber(String number);

    void setPrice(Double price);

    List<ArticleData> getArticleDataList();
}
