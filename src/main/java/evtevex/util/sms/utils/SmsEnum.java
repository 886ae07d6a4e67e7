/*
 * Lets a type give its text value and look up an instance from a value.
 */
package evtevex.util.sms.utils;

public interface SmsEnum {
	Object getTextValue();
	SmsEnum getTipo(Object valor);
	
}
