/*
 * Combo box whose popup size comes from getPopupSize, which takes the larger of the combo's
 * current width and popupWidth, then widens it to the widest item text. Each constructor installs
 * SteppedComboBoxUI; only the int and no-argument constructors start with an empty item list.
 */
package evtevex.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * A JCombox box whose popup can be wider than the combo box itself.
 **/
public class SteppedComboBox
											extends JComboBox
{
	private static final long serialVersionUID = 1L;
	
	protected int popupWidth;

	public SteppedComboBox(int widthPopup) {
		super(Collections.EMPTY_LIST.toArray());
		setUI(new SteppedComboBoxUI());
		popupWidth = 0;
		setPopupWidth(widthPopup);
	}
	
	public SteppedComboBox() {
		super(Collections.EMPTY_LIST.toArray());
		setUI(new SteppedComboBoxUI());
		popupWidth = 0;
		setPopupWidth(0);
	}

	public SteppedComboBox(ComboBoxModel aModel) {
		super(aModel);
		setUI(new SteppedComboBoxUI());
		popupWidth = 0;
	}

	public SteppedComboBox(Object[] items) {
		super(items);
		setUI(new SteppedComboBoxUI());
		popupWidth = 0;
	}

	public SteppedComboBox(Vector items) {
		super(items);
		setUI(new SteppedComboBoxUI());
		popupWidth = 0;
	}

	public void setPopupWidth(int width) {
		popupWidth = width;
	}

	public Dimension getPopupSize() {
		//Obtenção da dimensão do combo box
		Dimension size = getSize();
		
		// A width below 1 is replaced by the combo's current width and stored, so later calls keep
		// that width even after the combo is resized.
		if(popupWidth<1)
			popupWidth=size.width;
		int larguraTexto = 0;
		int larguraPop = size.getWidth()>popupWidth?(int)size.getWidth():popupWidth;
		
		boolean borda=false;

		for(int i=1; i<=getItemCount(); i++)
		{
			String itemCombo=getItemAt(i-1).toString();

			// Item text is measured with a new JLabel's font, not this combo's own font.
			FontMetrics metrica = this.getFontMetrics(new JLabel().getFont());

			larguraTexto = metrica.stringWidth(itemCombo);

			if(larguraTexto>larguraPop)
			{
				larguraPop=larguraTexto;
				borda=true;
			}

		}

		// Two pixels are added only when some item is wider than the combo; for example, a 100 px
		// combo with a 150 px item gives 152.
		return new Dimension(borda?larguraPop+2:larguraPop, size.height);
	}
}
