package se.calrelix.venus.core.service.document;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import se.calrelix.venus.core.domain.Voucher;
import se.digitman.lightxml.XmlDocument;

/**
 * Common ground of the report assemblers, here and in se.calrelix.venus.accounting.document.assembler:
 * the number formatting and the date span check. Each assembler builds its report in process().
 */
public abstract class AbstractAssembler
{
   NumberFormat formatter;
   static final NumberFormat DEFAULT_FORMATER = new DecimalFormat("0.00");
   static final int NONE = 0;
   static final int TRUNC = 1;
   static final int ROUND = 2;
   /**
    * Each assembler has its own formatter, so setFormatter (the VAT report's whole kronor) does not
    * reach the other reports. It starts with Swedish number symbols and at least two decimals.
    */
   {
      Locale locale = new Locale("sv", "SE");

        formatter = NumberFormat.getNumberInstance(locale);
        formatter.setCurrency(Currency.getInstance(locale));
        formatter.setMinimumFractionDigits(2);
   }

   protected String formatBalance (Double balance)
   {
      return formatBalance(balance, ROUND);
   }

   protected String formatBalance (Double balance, int operator)
   {
      if (operator == NONE)
      {
         // NONE uses a fixed "0.00" pattern with no grouping, so 1234.5 gives "1234.50".
         return DEFAULT_FORMATER.format(balance);
      }
      else if (operator == ROUND)
      {
         // The Swedish locale writes a decimal comma, which is swapped for a point: 12.5 gives
         // "12,50", then "12.50". The number instance keeps at most three decimals, so 1.125 stays
         // "1.125". Its minus sign (U+2212 on Java 17) becomes "-", so Double.valueOf reads it back.
         return formatter.format(balance).replace(",", ".").replace('\u2212', '-').trim();
      }
      else
      {
         // Any other operator keeps only the text before the decimal point, so 12.75 gives "12".
         // The plain form keeps 1.0E7 from becoming "1".
         String plain = BigDecimal.valueOf(balance).toPlainString();
         return plain.indexOf(".") != -1 ? plain.substring(0, plain.indexOf(".")) : plain;
      }
   }

   public abstract XmlDocument process();

   protected void setFormatter(NumberFormat formatter)
   {
      this.formatter = formatter;
   }

  /**
   * Kollar om verifikatet följer ett visst spann av tid
   * @param voucher
   * @param startDate
   * @param endDate
   * @return true eller false
   */
   protected boolean isInDateSpan(Voucher voucher, Date startDate, Date endDate)
   {
      Calendar start = Calendar.getInstance();
      start.setTime(startDate);
      Calendar end = Calendar.getInstance();
      end.setTime(endDate);
      Calendar voucherCalendar = Calendar.getInstance();
      voucherCalendar.setTime(voucher.getDate());

      if ((start.before(voucherCalendar) || isSameDate(voucherCalendar, start))
         && (end.after(voucherCalendar) || isSameDate(voucherCalendar, end)))
          return true;

       return false;
   }

   /**
    * Same day when year, month and day of month match. The time of day is ignored.
    */
   private boolean isSameDate(Calendar firstDate, Calendar seccondDate)
   {
        if (firstDate.get(Calendar.YEAR) != seccondDate.get(Calendar.YEAR))
        {
            return false;
        }

        if (firstDate.get(Calendar.MONTH) != seccondDate.get(Calendar.MONTH))
        {
            return false;
        }

        if (firstDate.get(Calendar.DAY_OF_MONTH) != seccondDate.get(Calendar.DAY_OF_MONTH))
        {
            return false;
        }

        return true;
   }

}
