/*
 * Adds a custom media size name, "personalizado", with value 0. EnumSyntax looks up both tables by
 * value, so index 0 yields its text and the PERSONALIZADO instance.
 */
package evtevex.util;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.MediaSizeName;

public class TamanhoPersonalizado  extends MediaSizeName{
	
	public static MediaSizeName PERSONALIZADO = new TamanhoPersonalizado(0);

	protected TamanhoPersonalizado(int value) {
		super(value);
	}
	
	protected String[] getStringTable() {
		return new String[] {
			"personalizado"	
	    };
	}  
	
	protected EnumSyntax[] getEnumValueTable(){
		return new EnumSyntax[] {
				PERSONALIZADO
	    };
	}

}
