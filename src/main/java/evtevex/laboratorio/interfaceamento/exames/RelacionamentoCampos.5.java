package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Every radio button is an instance field, so all of them are created each time a dialog object is
 * built, before any constructor body runs. The fields form groups: the nome buttons 48 to 50; Vlr,
 * Interpretacao and Systemic, each numbered 01 to 50; and Urine, numbered from 01. Each of the
 * last four groups opens with its own order text field and "Ordem:" label.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {

	/**
	 * RadioButton que armazena uma String em uma variável nome, que é passado na estrutura
	 * 
	 */
	class RRadioButton extends JRadioButton {
		/**
		 * Package-private and not final, so other code in this package can reassign it after
		 * construction.
		 */
		String nome;
		/**
		 * The shown text and the stored name are independent: setText gives only what the user
		 * sees, while nome carries the identifier returned by getNomeCampo(). For example, the
		 * button shown as "Farmáco Valor 01" still returns "farmacoVlr01". Because this is a
		 * non-static inner class, every instance holds a reference to the enclosing dialog, so it
		 * can only be created where a RelacionamentoCampos instance exists, as in the field
		 * initializers below.
		 */
		public RRadioButton(String text, String nome_campo) {
			setText(text);
			nome = nome_campo;
		}
		/**
		 * Returns nome exactly as it was passed to the constructor, or as later reassigned, with
		 * no check. A null nome_campo gives null here. Changing the button text afterwards does
		 * not change this value.
		 */
		public String getNomeCampo() {
			return nome;
		}
	}

	/**
	 * In every declaration the second argument repeats the field's own Java name. So
	 * getNomeCampo() on any button gives the name of the field that holds it. New buttons should
	 * keep that pairing, with numbers below 10 zero-padded to two digits, as in farmacoVlr01.
	 */
	RRadioButton farmacoNome48 = new RRadioButton("Fármaco nome 48", "farmacoNome48");
	RRadioButton farmacoNome49 = new RRadioButton("Fármaco nome 49", "farmacoNome49");
	RRadioButton farmacoNome50 = new RRadioButton("Fármaco nome 50", "farmacoNome50");
	/**
	 * Each group creates its own TTextField with the same arguments. Sharing one instance between
	 * groups would tie several "Ordem:" labels to a single field.
	 */
	TTextField textOrdemVlr = new TTextField(5, 1);
	/**
	 * Field initializers run in declaration order, and this label is built from textOrdemVlr, so
	 * that field must stay declared above it. Moving it below is an illegal forward reference and
	 * the class no longer compiles. The same ordering holds for every later "Ordem:" label and the
	 * text field it is built from.
	 */
	JLabel labelOrdemVlr = ComponenteFactory.novoJLabel("Ordem:", (char) 0, null, textOrdemVlr);
	/**
	 * From this group on, the shown text spells "Farmáco", unlike the "Fármaco" of the nome
	 * buttons above. Only the display differs. The names returned by getNomeCampo() follow one
	 * consistent pattern across the groups and are not affected.
	 */
	RRadioButton farmacoVlr01 = new RRadioButton("Farmáco Valor 01", "farmacoVlr01");
	RRadioButton farmacoVlr02 = new RRadioButton("Farmáco Valor 02", "farmacoVlr02");
	RRadioButton farmacoVlr03 = new RRadioButton("Farmáco Valor 03", "farmacoVlr03");
	RRadioButton farmacoVlr04 = new RRadioButton("Farmáco Valor 04", "farmacoVlr04");
	RRadioButton farmacoVlr05 = new RRadioButton("Farmáco Valor 05", "farmacoVlr05");
	RRadioButton farmacoVlr06 = new RRadioButton("Farmáco Valor 06", "farmacoVlr06");
	RRadioButton farmacoVlr07 = new RRadioButton("Farmáco Valor 07", "farmacoVlr07");
	RRadioButton farmacoVlr08 = new RRadioButton("Farmáco Valor 08", "farmacoVlr08");
	RRadioButton farmacoVlr09 = new RRadioButton("Farmáco Valor 09", "farmacoVlr09");
	RRadioButton farmacoVlr10 = new RRadioButton("Farmáco Valor 10", "farmacoVlr10");
	RRadioButton farmacoVlr11 = new RRadioButton("Farmáco Valor 11", "farmacoVlr11");
	RRadioButton farmacoVlr12 = new RRadioButton("Farmáco Valor 12", "farmacoVlr12");
	RRadioButton farmacoVlr13 = new RRadioButton("Farmáco Valor 13", "farmacoVlr13");
	RRadioButton farmacoVlr14 = new RRadioButton("Farmáco Valor 14", "farmacoVlr14");
	RRadioButton farmacoVlr15 = new RRadioButton("Farmáco Valor 15", "farmacoVlr15");
	RRadioButton farmacoVlr16 = new RRadioButton("Farmáco Valor 16", "farmacoVlr16");
	RRadioButton farmacoVlr17 = new RRadioButton("Farmáco Valor 17", "farmacoVlr17");
	RRadioButton farmacoVlr18 = new RRadioButton("Farmáco Valor 18", "farmacoVlr18");
	RRadioButton farmacoVlr19 = new RRadioButton("Farmáco Valor 19", "farmacoVlr19");
	RRadioButton farmacoVlr20 = new RRadioButton("Farmáco Valor 20", "farmacoVlr20");
	RRadioButton farmacoVlr21 = new RRadioButton("Farmáco Valor 21", "farmacoVlr21");
	RRadioButton farmacoVlr22 = new RRadioButton("Farmáco Valor 22", "farmacoVlr22");
	RRadioButton farmacoVlr23 = new RRadioButton("Farmáco Valor 23", "farmacoVlr23");
	RRadioButton farmacoVlr24 = new RRadioButton("Farmáco Valor 24", "farmacoVlr24");
	RRadioButton farmacoVlr25 = new RRadioButton("Farmáco Valor 25", "farmacoVlr25");
	RRadioButton farmacoVlr26 = new RRadioButton("Farmáco Valor 26", "farmacoVlr26");
	RRadioButton farmacoVlr27 = new RRadioButton("Farmáco Valor 27", "farmacoVlr27");
	RRadioButton farmacoVlr28 = new RRadioButton("Farmáco Valor 28", "farmacoVlr28");
	RRadioButton farmacoVlr29 = new RRadioButton("Farmáco Valor 29", "farmacoVlr29");
	RRadioButton farmacoVlr30 = new RRadioButton("Farmáco Valor 30", "farmacoVlr30");
	RRadioButton farmacoVlr31 = new RRadioButton("Farmáco Valor 31", "farmacoVlr31");
	RRadioButton farmacoVlr32 = new RRadioButton("Farmáco Valor 32", "farmacoVlr32");
	RRadioButton farmacoVlr33 = new RRadioButton("Farmáco Valor 33", "farmacoVlr33");
	RRadioButton farmacoVlr34 = new RRadioButton("Farmáco Valor 34", "farmacoVlr34");
	RRadioButton farmacoVlr35 = new RRadioButton("Farmáco Valor 35", "farmacoVlr35");
	RRadioButton farmacoVlr36 = new RRadioButton("Farmáco Valor 36", "farmacoVlr36");
	RRadioButton farmacoVlr37 = new RRadioButton("Farmáco Valor 37", "farmacoVlr37");
	RRadioButton farmacoVlr38 = new RRadioButton("Farmáco Valor 38", "farmacoVlr38");
	RRadioButton farmacoVlr39 = new RRadioButton("Farmáco Valor 39", "farmacoVlr39");
	RRadioButton farmacoVlr40 = new RRadioButton("Farmáco Valor 40", "farmacoVlr40");
	RRadioButton farmacoVlr41 = new RRadioButton("Farmáco Valor 41", "farmacoVlr41");
	RRadioButton farmacoVlr42 = new RRadioButton("Farmáco Valor 42", "farmacoVlr42");
	RRadioButton farmacoVlr43 = new RRadioButton("Farmáco Valor 43", "farmacoVlr43");
	RRadioButton farmacoVlr44 = new RRadioButton("Farmáco Valor 44", "farmacoVlr44");
	RRadioButton farmacoVlr45 = new RRadioButton("Farmáco Valor 45", "farmacoVlr45");
	RRadioButton farmacoVlr46 = new RRadioButton("Farmáco Valor 46", "farmacoVlr46");
	RRadioButton farmacoVlr47 = new RRadioButton("Farmáco Valor 47", "farmacoVlr47");
	RRadioButton farmacoVlr48 = new RRadioButton("Farmáco Valor 48", "farmacoVlr48");
	RRadioButton farmacoVlr49 = new RRadioButton("Farmáco Valor 49", "farmacoVlr49");
	RRadioButton farmacoVlr50 = new RRadioButton("Farmáco Valor 50", "farmacoVlr50");
	TTextField textOrdemInterpretacao = new TTextField(5, 1);
	/**
	 * All the "Ordem:" labels carry the same text. They differ only in the text field passed to
	 * novoJLabel. If a label is given another group's field, it shows next to one group but is
	 * built from the other group's order field, and nothing in the text would reveal the mix-up.
	 */
	JLabel labelOrdemInterpretacao = ComponenteFactory.novoJLabel("Ordem:", (char) 0, null, textOrdemInterpretacao);
	RRadioButton farmacoInterpretacao01 = new RRadioButton("Farmáco Interpretacao 01", "farmacoInterpretacao01");
	RRadioButton farmacoInterpretacao02 = new RRadioButton("Farmáco Interpretacao 02", "farmacoInterpretacao02");
	RRadioButton farmacoInterpretacao03 = new RRadioButton("Farmáco Interpretacao 03", "farmacoInterpretacao03");
	RRadioButton farmacoInterpretacao04 = new RRadioButton("Farmáco Interpretacao 04", "farmacoInterpretacao04");
	RRadioButton farmacoInterpretacao05 = new RRadioButton("Farmáco Interpretacao 05", "farmacoInterpretacao05");
	RRadioButton farmacoInterpretacao06 = new RRadioButton("Farmáco Interpretacao 06", "farmacoInterpretacao06");
	RRadioButton farmacoInterpretacao07 = new RRadioButton("Farmáco Interpretacao 07", "farmacoInterpretacao07");
	RRadioButton farmacoInterpretacao08 = new RRadioButton("Farmáco Interpretacao 08", "farmacoInterpretacao08");
	RRadioButton farmacoInterpretacao09 = new RRadioButton("Farmáco Interpretacao 09", "farmacoInterpretacao09");
	RRadioButton farmacoInterpretacao10 = new RRadioButton("Farmáco Interpretacao 10", "farmacoInterpretacao10");
	RRadioButton farmacoInterpretacao11 = new RRadioButton("Farmáco Interpretacao 11", "farmacoInterpretacao11");
	RRadioButton farmacoInterpretacao12 = new RRadioButton("Farmáco Interpretacao 12", "farmacoInterpretacao12");
	RRadioButton farmacoInterpretacao13 = new RRadioButton("Farmáco Interpretacao 13", "farmacoInterpretacao13");
	RRadioButton farmacoInterpretacao14 = new RRadioButton("Farmáco Interpretacao 14", "farmacoInterpretacao14");
	RRadioButton farmacoInterpretacao15 = new RRadioButton("Farmáco Interpretacao 15", "farmacoInterpretacao15");
	RRadioButton farmacoInterpretacao16 = new RRadioButton("Farmáco Interpretacao 16", "farmacoInterpretacao16");
	RRadioButton farmacoInterpretacao17 = new RRadioButton("Farmáco Interpretacao 17", "farmacoInterpretacao17");
	RRadioButton farmacoInterpretacao18 = new RRadioButton("Farmáco Interpretacao 18", "farmacoInterpretacao18");
	RRadioButton farmacoInterpretacao19 = new RRadioButton("Farmáco Interpretacao 19", "farmacoInterpretacao19");
	RRadioButton farmacoInterpretacao20 = new RRadioButton("Farmáco Interpretacao 20", "farmacoInterpretacao20");
	RRadioButton farmacoInterpretacao21 = new RRadioButton("Farmáco Interpretacao 21", "farmacoInterpretacao21");
	RRadioButton farmacoInterpretacao22 = new RRadioButton("Farmáco Interpretacao 22", "farmacoInterpretacao22");
	RRadioButton farmacoInterpretacao23 = new RRadioButton("Farmáco Interpretacao 23", "farmacoInterpretacao23");
	RRadioButton farmacoInterpretacao24 = new RRadioButton("Farmáco Interpretacao 24", "farmacoInterpretacao24");
	RRadioButton farmacoInterpretacao25 = new RRadioButton("Farmáco Interpretacao 25", "farmacoInterpretacao25");
	RRadioButton farmacoInterpretacao26 = new RRadioButton("Farmáco Interpretacao 26", "farmacoInterpretacao26");
	RRadioButton farmacoInterpretacao27 = new RRadioButton("Farmáco Interpretacao 27", "farmacoInterpretacao27");
	RRadioButton farmacoInterpretacao28 = new RRadioButton("Farmáco Interpretacao 28", "farmacoInterpretacao28");
	RRadioButton farmacoInterpretacao29 = new RRadioButton("Farmáco Interpretacao 29", "farmacoInterpretacao29");
	RRadioButton farmacoInterpretacao30 = new RRadioButton("Farmáco Interpretacao 30", "farmacoInterpretacao30");
	RRadioButton farmacoInterpretacao31 = new RRadioButton("Farmáco Interpretacao 31", "farmacoInterpretacao31");
	RRadioButton farmacoInterpretacao32 = new RRadioButton("Farmáco Interpretacao 32", "farmacoInterpretacao32");
	RRadioButton farmacoInterpretacao33 = new RRadioButton("Farmáco Interpretacao 33", "farmacoInterpretacao33");
	RRadioButton farmacoInterpretacao34 = new RRadioButton("Farmáco Interpretacao 34", "farmacoInterpretacao34");
	RRadioButton farmacoInterpretacao35 = new RRadioButton("Farmáco Interpretacao 35", "farmacoInterpretacao35");
	RRadioButton farmacoInterpretacao36 = new RRadioButton("Farmáco Interpretacao 36", "farmacoInterpretacao36");
	RRadioButton farmacoInterpretacao37 = new RRadioButton("Farmáco Interpretacao 37", "farmacoInterpretacao37");
	RRadioButton farmacoInterpretacao38 = new RRadioButton("Farmáco Interpretacao 38", "farmacoInterpretacao38");
	RRadioButton farmacoInterpretacao39 = new RRadioButton("Farmáco Interpretacao 39", "farmacoInterpretacao39");
	RRadioButton farmacoInterpretacao40 = new RRadioButton("Farmáco Interpretacao 40", "farmacoInterpretacao40");
	RRadioButton farmacoInterpretacao41 = new RRadioButton("Farmáco Interpretacao 41", "farmacoInterpretacao41");
	RRadioButton farmacoInterpretacao42 = new RRadioButton("Farmáco Interpretacao 42", "farmacoInterpretacao42");
	RRadioButton farmacoInterpretacao43 = new RRadioButton("Farmáco Interpretacao 43", "farmacoInterpretacao43");
	RRadioButton farmacoInterpretacao44 = new RRadioButton("Farmáco Interpretacao 44", "farmacoInterpretacao44");
	RRadioButton farmacoInterpretacao45 = new RRadioButton("Farmáco Interpretacao 45", "farmacoInterpretacao45");
	RRadioButton farmacoInterpretacao46 = new RRadioButton("Farmáco Interpretacao 46", "farmacoInterpretacao46");
	RRadioButton farmacoInterpretacao47 = new RRadioButton("Farmáco Interpretacao 47", "farmacoInterpretacao47");
	RRadioButton farmacoInterpretacao48 = new RRadioButton("Farmáco Interpretacao 48", "farmacoInterpretacao48");
	RRadioButton farmacoInterpretacao49 = new RRadioButton("Farmáco Interpretacao 49", "farmacoInterpretacao49");
	RRadioButton farmacoInterpretacao50 = new RRadioButton("Farmáco Interpretacao 50", "farmacoInterpretacao50");
	TTextField textOrdemSystemic = new TTextField(5, 1);
	JLabel labelOrdemSystemic = ComponenteFactory.novoJLabel("Ordem:", (char) 0, null, textOrdemSystemic);
	/**
	 * The shown text here has no space before the number ("Systemic01"), while the Vlr and
	 * Interpretacao texts do ("Valor 01"). The field name and nome keep the same farmacoX01
	 * pattern as the other groups, so code keyed on getNomeCampo() is unaffected.
	 */
	RRadioButton farmacoSystemic01 = new RRadioButton("Farmáco Systemic01", "farmacoSystemic01");
	RRadioButton farmacoSystemic02 = new RRadioButton("Farmáco Systemic02", "farmacoSystemic02");
	RRadioButton farmacoSystemic03 = new RRadioButton("Farmáco Systemic03", "farmacoSystemic03");
	RRadioButton farmacoSystemic04 = new RRadioButton("Farmáco Systemic04", "farmacoSystemic04");
	RRadioButton farmacoSystemic05 = new RRadioButton("Farmáco Systemic05", "farmacoSystemic05");
	RRadioButton farmacoSystemic06 = new RRadioButton("Farmáco Systemic06", "farmacoSystemic06");
	RRadioButton farmacoSystemic07 = new RRadioButton("Farmáco Systemic07", "farmacoSystemic07");
	RRadioButton farmacoSystemic08 = new RRadioButton("Farmáco Systemic08", "farmacoSystemic08");
	RRadioButton farmacoSystemic09 = new RRadioButton("Farmáco Systemic09", "farmacoSystemic09");
	RRadioButton farmacoSystemic10 = new RRadioButton("Farmáco Systemic10", "farmacoSystemic10");
	RRadioButton farmacoSystemic11 = new RRadioButton("Farmáco Systemic11", "farmacoSystemic11");
	RRadioButton farmacoSystemic12 = new RRadioButton("Farmáco Systemic12", "farmacoSystemic12");
	RRadioButton farmacoSystemic13 = new RRadioButton("Farmáco Systemic13", "farmacoSystemic13");
	RRadioButton farmacoSystemic14 = new RRadioButton("Farmáco Systemic14", "farmacoSystemic14");
	RRadioButton farmacoSystemic15 = new RRadioButton("Farmáco Systemic15", "farmacoSystemic15");
	RRadioButton farmacoSystemic16 = new RRadioButton("Farmáco Systemic16", "farmacoSystemic16");
	RRadioButton farmacoSystemic17 = new RRadioButton("Farmáco Systemic17", "farmacoSystemic17");
	RRadioButton farmacoSystemic18 = new RRadioButton("Farmáco Systemic18", "farmacoSystemic18");
	RRadioButton farmacoSystemic19 = new RRadioButton("Farmáco Systemic19", "farmacoSystemic19");
	RRadioButton farmacoSystemic20 = new RRadioButton("Farmáco Systemic20", "farmacoSystemic20");
	RRadioButton farmacoSystemic21 = new RRadioButton("Farmáco Systemic21", "farmacoSystemic21");
	RRadioButton farmacoSystemic22 = new RRadioButton("Farmáco Systemic22", "farmacoSystemic22");
	RRadioButton farmacoSystemic23 = new RRadioButton("Farmáco Systemic23", "farmacoSystemic23");
	RRadioButton farmacoSystemic24 = new RRadioButton("Farmáco Systemic24", "farmacoSystemic24");
	RRadioButton farmacoSystemic25 = new RRadioButton("Farmáco Systemic25", "farmacoSystemic25");
	RRadioButton farmacoSystemic26 = new RRadioButton("Farmáco Systemic26", "farmacoSystemic26");
	RRadioButton farmacoSystemic27 = new RRadioButton("Farmáco Systemic27", "farmacoSystemic27");
	RRadioButton farmacoSystemic28 = new RRadioButton("Farmáco Systemic28", "farmacoSystemic28");
	RRadioButton farmacoSystemic29 = new RRadioButton("Farmáco Systemic29", "farmacoSystemic29");
	RRadioButton farmacoSystemic30 = new RRadioButton("Farmáco Systemic30", "farmacoSystemic30");
	RRadioButton farmacoSystemic31 = new RRadioButton("Farmáco Systemic31", "farmacoSystemic31");
	RRadioButton farmacoSystemic32 = new RRadioButton("Farmáco Systemic32", "farmacoSystemic32");
	RRadioButton farmacoSystemic33 = new RRadioButton("Farmáco Systemic33", "farmacoSystemic33");
	RRadioButton farmacoSystemic34 = new RRadioButton("Farmáco Systemic34", "farmacoSystemic34");
	RRadioButton farmacoSystemic35 = new RRadioButton("Farmáco Systemic35", "farmacoSystemic35");
	RRadioButton farmacoSystemic36 = new RRadioButton("Farmáco Systemic36", "farmacoSystemic36");
	RRadioButton farmacoSystemic37 = new RRadioButton("Farmáco Systemic37", "farmacoSystemic37");
	RRadioButton farmacoSystemic38 = new RRadioButton("Farmáco Systemic38", "farmacoSystemic38");
	RRadioButton farmacoSystemic39 = new RRadioButton("Farmáco Systemic39", "farmacoSystemic39");
	RRadioButton farmacoSystemic40 = new RRadioButton("Farmáco Systemic40", "farmacoSystemic40");
	RRadioButton farmacoSystemic41 = new RRadioButton("Farmáco Systemic41", "farmacoSystemic41");
	RRadioButton farmacoSystemic42 = new RRadioButton("Farmáco Systemic42", "farmacoSystemic42");
	RRadioButton farmacoSystemic43 = new RRadioButton("Farmáco Systemic43", "farmacoSystemic43");
	RRadioButton farmacoSystemic44 = new RRadioButton("Farmáco Systemic44", "farmacoSystemic44");
	RRadioButton farmacoSystemic45 = new RRadioButton("Farmáco Systemic45", "farmacoSystemic45");
	RRadioButton farmacoSystemic46 = new RRadioButton("Farmáco Systemic46", "farmacoSystemic46");
	RRadioButton farmacoSystemic47 = new RRadioButton("Farmáco Systemic47", "farmacoSystemic47");
	RRadioButton farmacoSystemic48 = new RRadioButton("Farmáco Systemic48", "farmacoSystemic48");
	RRadioButton farmacoSystemic49 = new RRadioButton("Farmáco Systemic49", "farmacoSystemic49");
	RRadioButton farmacoSystemic50 = new RRadioButton("Farmáco Systemic50", "farmacoSystemic50");
	TTextField textOrdemUrine = new TTextField(5, 1);
	JLabel labelOrdemUrine = ComponenteFactory.novoJLabel("Ordem:", (char) 0, null, textOrdemUrine);
	/**
	 * This group follows the same layout as Systemic: an order text field, its "Ordem:" label
	 * declared after it, then numbered buttons whose nome equals the field name.
	 */
	RRadioButton farmacoUrine01 = new RRadioButton("Farmáco Urine01", "farmacoUrine01");
	RRadioButton farmacoUrine02 = new RRadioButton("Farmáco Urine02", "farmacoUrine02");
	RRadioButton farmacoUrine03 = new RRadioButton("Farmáco Urine03", "farmacoUrine03");
	RRadioButton farmacoUrine04 = new RRadioButton("Farmáco Urine04", "farmacoUrine04");
	RRadioButton farmacoUrine05 = new RRadioButton("Farmáco Urine05", "farmacoUrine05");

}
