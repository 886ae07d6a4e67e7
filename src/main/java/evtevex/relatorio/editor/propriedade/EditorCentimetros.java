/*
 * Edits a length in centimetres as text and returns it as a Float. setValor formats the value and
 * records that text as the fallback. getValor uses the fallback when the current text fails
 * StringUtil.validaDouble.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JTextField;

public class EditorCentimetros extends EditorPropriedade
{
	private JTextField textField = new JTextField();
	//ultimo valor válido recebido
	private String anterior = "0";

	public EditorCentimetros()
	{
		add(textField,BorderLayout.CENTER);
		textField.setBorder(null);

		textField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				fireStateChanged();
			}
		});
	}

	//MÉTODOS DA SUPERCLASSE
	//--------------------------------------------------------------------------
	public void setValor(Object valor)
	{
		// The pattern keeps at most one fraction digit and drops a zero fraction, using the
		// default locale's separator. For example 3.0f shows as 3. A non-Float value shows as
		// empty text.
		textField.setText(valor instanceof Float ?
			new DecimalFormat("##.#").format(valor) : "");
		anterior = textField.getText();
	}

	public Object getValor()
	{
		String tmp = textField.getText();
		// Example: after setValor(1.5f) the user types "abc". The text is invalid, so the Float is
		// built from the saved text "1.5".
		return StringUtil.validaDouble(tmp) ?
			new Float(StringUtil.strDecimal(tmp)) : new Float(StringUtil.strDecimal(anterior));
	}

	//NÃO MEXER
	public void atualizar(){}
	/**
	 * Appends the unit to the raw text. Example: 2.5 becomes "2.5 cm".
	 */
	public Object getValorUsuario(){ return textField.getText()+" cm"; }
}
