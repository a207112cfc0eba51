/*
 * Lists the units a discount can be given in, each paired with a fixed token that getToken
 * returns.
 */
package se.calrelix.venus.core.domain.invoicing;

/**
 * Unit representation for discount.
 * @see ArticleData
 */
public enum DiscountUnit {

    CURRENCY(""),
    PERCENTAGE("%");
    
    private String token;

    DiscountUnit(String token){
        this.token = token;
    }

    public String getToken(){
        return token;
    }
}
