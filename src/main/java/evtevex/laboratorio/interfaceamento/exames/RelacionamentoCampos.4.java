package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Dialog that maps exam fields to radio buttons.
 * Declares the radio buttons for the field groups, their list and scroll containers,
 * and the order text field with its label.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {

	/**
	 * Must stay declared above scrollUrina, which wraps this panel when it is created. Field
	 * initializers run top to bottom, and Java rejects a simple-name forward reference in an
	 * initializer.
	 */
	JPanel urinaPanel = new JPanel(new GridBagLayout());

	/**
	 * Radio button that carries the name of the field it stands for.
	 */
	class RRadioButton extends JRadioButton{
		/**
		 * Package-private and not final, so other code in this package can reassign it after
		 * construction.
		 */
		String nome;

		/**
		 * The implicit no-argument super() runs first, and the text is then set afterwards. The
		 * button therefore starts unselected and has no action attached by this constructor.
		 */
		public RRadioButton(String text, String nome_campo) {
			setText(text);
			nome = nome_campo;
		}

		/**
		 * Returns the name given at construction, not the displayed text. Several buttons share a
		 * label but report different names, such as "S-Window" under area and under time.
		 */
		public String getNomeCampo(){
			return nome;
		}
	}
	/**
	 * The variant2_area buttons repeat labels used in the variant2_time group. The
	 * "variant2_area_" prefix in each field name is what keeps them distinct.
	 */
	RRadioButton variant2_area_S_Window = new RRadioButton("S-Window", "variant2_area_S_Window");
	RRadioButton variant2_area_E_D_Window = new RRadioButton("E,D-Window", "variant2_area_E_D_Window");
	RRadioButton variant2_area_Variant_Window = new RRadioButton("Variant Window", "variant2_area_Variant_Window");
	RRadioButton variant2_area_total = new RRadioButton("Total", "variant2_area_total");
	/**
	 * The hlc723 area and percentual groups use the same four labels. Only the "hlc723_area_" and
	 * "hlc723_percentual_" prefixes in the field names tell them apart.
	 */
	RRadioButton hlc723_area_h_fp = new RRadioButton("FP", "hlc723_area_h_fp");
	RRadioButton hlc723_area_h_v0 = new RRadioButton("H-V0", "hlc723_area_h_v0");
	RRadioButton hlc723_area_h_v1 = new RRadioButton("H-V1", "hlc723_area_h_v1");
	RRadioButton hlc723_area_h_v2 = new RRadioButton("H-V2", "hlc723_area_h_v2");
	RRadioButton variant2_time_A0 = new RRadioButton("A0", "variant2_time_A0");
	RRadioButton variant2_time_A1a = new RRadioButton("A1a", "variant2_time_A1a");
	RRadioButton variant2_time_A1b = new RRadioButton("A1b", "variant2_time_A1b");
	RRadioButton variant2_time_A1c = new RRadioButton("A1c", "variant2_time_A1c");
	RRadioButton variant2_time_A1cIFCC = new RRadioButton("A1c IFCC", "variant2_time_A1cIFCC");
	RRadioButton variant2_time_A1cJDS = new RRadioButton("A1c JDS", "variant2_time_A1cJDS");
	RRadioButton variant2_time_A1cMono_S = new RRadioButton("A1c Mono-S", "variant2_time_A1cMono_S");
	RRadioButton variant2_time_A2 = new RRadioButton("A2", "variant2_time_A2");
	RRadioButton variant2_time_Ao = new RRadioButton("Ao", "variant2_time_Ao");
	RRadioButton variant2_time_C = new RRadioButton("C", "variant2_time_C");
	RRadioButton variant2_time_D = new RRadioButton("D", "variant2_time_D");
	RRadioButton variant2_time_E_D = new RRadioButton("E, D", "variant2_time_E_D");
	RRadioButton variant2_time_F = new RRadioButton("F", "variant2_time_F");
	RRadioButton variant2_time_S = new RRadioButton("S", "variant2_time_S");
	RRadioButton variant2_time_CHb = new RRadioButton("CHb", "variant2_time_CHb");
	RRadioButton variant2_time_LA1c = new RRadioButton("LA1c", "variant2_time_LA1c");
	RRadioButton variant2_time_LA1c_CHb = new RRadioButton("LA1c/CHb", "variant2_time_LA1c_CHb");
	RRadioButton variant2_time_P1 = new RRadioButton("P1", "variant2_time_P1");
	RRadioButton variant2_time_P2 = new RRadioButton("P2", "variant2_time_P2");
	RRadioButton variant2_time_P3 = new RRadioButton("P3", "variant2_time_P3");
	RRadioButton variant2_time_P4 = new RRadioButton("P4", "variant2_time_P4");
	RRadioButton variant2_time_UnknownN = new RRadioButton("UnknownN", "variant2_time_UnknownN");
	RRadioButton variant2_time_C_Window = new RRadioButton("C-Window", "variant2_time_C_Window");
	RRadioButton variant2_time_D_Window = new RRadioButton("D-Window", "variant2_time_D_Window");
	RRadioButton variant2_time_E_Window = new RRadioButton("E-Window", "variant2_time_E_Window");
	/**
	 * Same label as variant2_area_S_Window. The field name "variant2_time_S_Window" separates the
	 * two.
	 */
	RRadioButton variant2_time_S_Window = new RRadioButton("S-Window", "variant2_time_S_Window");
	RRadioButton variant2_time_E_D_Window = new RRadioButton("E,D-Window", "variant2_time_E_D_Window");
	RRadioButton variant2_time_Variant_Window = new RRadioButton("Variant Window", "variant2_time_Variant_Window");
	RRadioButton variant2_percentual_A0 = new RRadioButton("A0", "variant2_percentual_A0");
	RRadioButton variant2_percentual_A1a = new RRadioButton("A1a", "variant2_percentual_A1a");
	RRadioButton variant2_percentual_A1b = new RRadioButton("A1b", "variant2_percentual_A1b");
	/**
	 * The label "A1c or IFCC(*1)" differs from the field name "variant2_percentual_SA1cIFCC". Code
	 * that matches on names must use the latter.
	 */
	RRadioButton    variant2_percentual_SA1cIFCC = new RRadioButton("A1c or IFCC(*1)", "variant2_percentual_SA1cIFCC");
	/**
	 * Shows the label "A0", the same text as variant2_percentual_A0. Only the field name
	 * "variant2_percentual_Ao" distinguishes the two buttons.
	 */
	RRadioButton    variant2_percentual_Ao      = new RRadioButton("A0", "variant2_percentual_Ao");
	/**
	 * From here to HbS, the Java identifiers carry "Hb" but the field names do not. For example,
	 * this button reports "variant2_percentual_A2", not "variant2_percentual_HbA2".
	 */
	RRadioButton    variant2_percentual_HbA2    = new RRadioButton("A2", "variant2_percentual_A2");
	RRadioButton    variant2_percentual_HbC     = new RRadioButton("C", "variant2_percentual_C");
	RRadioButton    variant2_percentual_HbD     = new RRadioButton("D", "variant2_percentual_D");
	RRadioButton    variant2_percentual_HbF     = new RRadioButton("F", "variant2_percentual_F");
	RRadioButton    variant2_percentual_HbS     = new RRadioButton("S", "variant2_percentual_S");
	RRadioButton    variant2_percentual_CHb     = new RRadioButton("CHb", "variant2_percentual_CHb");
	RRadioButton    variant2_percentual_LA1c    = new RRadioButton("LA1c", "variant2_percentual_LA1c");
	/**
	 * The label reads "Total A1", but the field name is "variant2_percentual_total".
	 */
	RRadioButton    variant2_percentual_total   = new RRadioButton("Total A1", "variant2_percentual_total");
	RRadioButton hlc723_percentual_h_fp = new RRadioButton("FP", "hlc723_percentual_h_fp");
	RRadioButton hlc723_percentual_h_v0 = new RRadioButton("H-V0", "hlc723_percentual_h_v0");
	RRadioButton hlc723_percentual_h_v1 = new RRadioButton("H-V1", "hlc723_percentual_h_v1");
	RRadioButton hlc723_percentual_h_v2 = new RRadioButton("H-V2", "hlc723_percentual_h_v2");

	/*
	 * Valores manuais
	 */
	RRadioButton manual_valor1 = new RRadioButton("Valor 1", "manual_valor1");
	/**
	 * Fifty manual slots follow, one per number. Each label is "Valor n" and each field name is
	 * "manual_valorn" with the same unpadded number.
	 */
	RRadioButton manual_valor2 = new RRadioButton("Valor 2", "manual_valor2");
	RRadioButton manual_valor3 = new RRadioButton("Valor 3", "manual_valor3");
	RRadioButton manual_valor4 = new RRadioButton("Valor 4", "manual_valor4");
	RRadioButton manual_valor5 = new RRadioButton("Valor 5", "manual_valor5");
	RRadioButton manual_valor6 = new RRadioButton("Valor 6", "manual_valor6");
	RRadioButton manual_valor7 = new RRadioButton("Valor 7", "manual_valor7");
	RRadioButton manual_valor8 = new RRadioButton("Valor 8", "manual_valor8");
	RRadioButton manual_valor9 = new RRadioButton("Valor 9", "manual_valor9");
	RRadioButton manual_valor10 = new RRadioButton("Valor 10", "manual_valor10");
	RRadioButton manual_valor11 = new RRadioButton("Valor 11", "manual_valor11");
	RRadioButton manual_valor12 = new RRadioButton("Valor 12", "manual_valor12");
	RRadioButton manual_valor13 = new RRadioButton("Valor 13", "manual_valor13");
	RRadioButton manual_valor14 = new RRadioButton("Valor 14", "manual_valor14");
	RRadioButton manual_valor15 = new RRadioButton("Valor 15", "manual_valor15");
	RRadioButton manual_valor16 = new RRadioButton("Valor 16", "manual_valor16");
	RRadioButton manual_valor17 = new RRadioButton("Valor 17", "manual_valor17");
	RRadioButton manual_valor18 = new RRadioButton("Valor 18", "manual_valor18");
	RRadioButton manual_valor19 = new RRadioButton("Valor 19", "manual_valor19");
	RRadioButton manual_valor20 = new RRadioButton("Valor 20", "manual_valor20");
	RRadioButton manual_valor21 = new RRadioButton("Valor 21", "manual_valor21");
	RRadioButton manual_valor22 = new RRadioButton("Valor 22", "manual_valor22");
	RRadioButton manual_valor23 = new RRadioButton("Valor 23", "manual_valor23");
	RRadioButton manual_valor24 = new RRadioButton("Valor 24", "manual_valor24");
	RRadioButton manual_valor25 = new RRadioButton("Valor 25", "manual_valor25");
	RRadioButton manual_valor26 = new RRadioButton("Valor 26", "manual_valor26");
	RRadioButton manual_valor27 = new RRadioButton("Valor 27", "manual_valor27");
	RRadioButton manual_valor28 = new RRadioButton("Valor 28", "manual_valor28");
	RRadioButton manual_valor29 = new RRadioButton("Valor 29", "manual_valor29");
	RRadioButton manual_valor30 = new RRadioButton("Valor 30", "manual_valor30");
	RRadioButton manual_valor31 = new RRadioButton("Valor 31", "manual_valor31");
	RRadioButton manual_valor32 = new RRadioButton("Valor 32", "manual_valor32");
	RRadioButton manual_valor33 = new RRadioButton("Valor 33", "manual_valor33");
	RRadioButton manual_valor34 = new RRadioButton("Valor 34", "manual_valor34");
	RRadioButton manual_valor35 = new RRadioButton("Valor 35", "manual_valor35");
	RRadioButton manual_valor36 = new RRadioButton("Valor 36", "manual_valor36");
	RRadioButton manual_valor37 = new RRadioButton("Valor 37", "manual_valor37");
	RRadioButton manual_valor38 = new RRadioButton("Valor 38", "manual_valor38");
	RRadioButton manual_valor39 = new RRadioButton("Valor 39", "manual_valor39");
	RRadioButton manual_valor40 = new RRadioButton("Valor 40", "manual_valor40");
	RRadioButton manual_valor41 = new RRadioButton("Valor 41", "manual_valor41");
	RRadioButton manual_valor42 = new RRadioButton("Valor 42", "manual_valor42");
	RRadioButton manual_valor43 = new RRadioButton("Valor 43", "manual_valor43");
	RRadioButton manual_valor44 = new RRadioButton("Valor 44", "manual_valor44");
	RRadioButton manual_valor45 = new RRadioButton("Valor 45", "manual_valor45");
	RRadioButton manual_valor46 = new RRadioButton("Valor 46", "manual_valor46");
	RRadioButton manual_valor47 = new RRadioButton("Valor 47", "manual_valor47");
	RRadioButton manual_valor48 = new RRadioButton("Valor 48", "manual_valor48");
	RRadioButton manual_valor49 = new RRadioButton("Valor 49", "manual_valor49");
	RRadioButton manual_valor50 = new RRadioButton("Valor 50", "manual_valor50");
	/**
	 * Field names here carry the "acl_" prefix, unlike most coag_ buttons below.
	 */
	RRadioButton acl_time = new RRadioButton("Time", "acl_time");
	RRadioButton acl_ratio = new RRadioButton("Ratio", "acl_ratio");
	RRadioButton acl_inr = new RRadioButton("INR", "acl_inr");
	RRadioButton acl_activity = new RRadioButton("Activity", "acl_activity");
	RRadioButton acl_concentration = new RRadioButton("Concentration", "acl_concentration");
	/**
	 * The coagulation buttons mostly use field names without a prefix, such as "time" and "ratio".
	 * The acl_ group uses prefixed names like "acl_time", so the two groups report different names
	 * for the same label.
	 */
	RRadioButton   coag_time                = new RRadioButton("Time", "time");
	RRadioButton coag_ratio 				= new RRadioButton("Ratio", "ratio");
	RRadioButton coag_inr 					= new RRadioButton("INR", "inr");
	/**
	 * Carries the field name "acl_activity", the same string as acl_activity above. A lookup by
	 * getNomeCampo cannot tell these two buttons apart.
	 */
	RRadioButton coag_activity 				= new RRadioButton("Activity", "acl_activity");
	RRadioButton coag_concentration			= new RRadioButton("Concentration", "concentration");
	/**
	 * The field name "ativiade_concentracao" does not follow the label's wording. Any comparison
	 * against it has to use this exact string.
	 */
	RRadioButton coagAtividadeConcentracao 	= new RRadioButton("Percentagem da atividade/concentração", "ativiade_concentracao");
	/**
	 * The label is a full phrase, while the field name is the short "dFbg".
	 */
	RRadioButton coagFibrinogenioDerivado	= new RRadioButton("Fribrinogênio Derivado", "dFbg");


	/*
	 * Field for Alimentos
	 */
	DefaultListModel<String> modeloListAlimentos = new DefaultListModel<String>();
	/**
	 * Each list model backs the JList declared just below it. Adding or removing model items is
	 * what changes the list contents.
	 */
	DefaultListModel<String> modeloListEuroLine = new DefaultListModel<String>();
	JList<String> alimentos = new JList<String>(modeloListAlimentos);
	JList<String> euroLine = new JList<String>(modeloListEuroLine);
	JScrollPane scrollBar = new JScrollPane(alimentos);
	JScrollPane scrollBarEuroLine = new JScrollPane(euroLine);
	/**
	 * The three scroll panes wrap components declared earlier in this class. Moving their models,
	 * lists or panel below them would not compile.
	 */
	JScrollPane scrollUrina = new JScrollPane(urinaPanel);

	/**
	 * In this group the label and the field name are the same string. Most are element symbols,
	 * plus a few named results such as "Fluoreto" and "PRAL".
	 */
	RRadioButton planilhaResultado_NA = new RRadioButton("Na", "Na");
	RRadioButton planilhaResultado_MG = new RRadioButton("Mg", "Mg");
	RRadioButton planilhaResultado_AL = new RRadioButton("Al", "Al");
	RRadioButton planilhaResultado_P = new RRadioButton("P", "P");
	RRadioButton planilhaResultado_S = new RRadioButton("S", "S");
	RRadioButton planilhaResultado_K = new RRadioButton("K", "K");
	RRadioButton planilhaResultado_CA = new RRadioButton("Ca", "Ca");
	RRadioButton planilhaResultado_TI = new RRadioButton("Ti", "Ti");
	RRadioButton planilhaResultado_FE = new RRadioButton("Fe", "Fe");
	RRadioButton planilhaResultado_NI = new RRadioButton("Ni", "Ni");
	RRadioButton planilhaResultado_CU = new RRadioButton("Cu", "Cu");
	RRadioButton planilhaResultado_ZN = new RRadioButton("Zn", "Zn");
	RRadioButton planilhaResultado_SR = new RRadioButton("Sr", "Sr");
	RRadioButton planilhaResultado_SN = new RRadioButton("Sn", "Sn");
	RRadioButton planilhaResultado_BA = new RRadioButton("Ba", "Ba");
	RRadioButton planilhaResultado_PB = new RRadioButton("Pb", "Pb");
	RRadioButton planilhaResultado_BI = new RRadioButton("Bi", "Bi");
	RRadioButton planilhaResultado_U = new RRadioButton("U", "U");
	RRadioButton planilhaResultado_LI = new RRadioButton("Li", "Li");
	RRadioButton planilhaResultado_BE = new RRadioButton("Be", "Be");
	RRadioButton planilhaResultado_B = new RRadioButton("B", "B");
	RRadioButton planilhaResultado_CR = new RRadioButton("Cr", "Cr");
	RRadioButton planilhaResultado_MN = new RRadioButton("Mn", "Mn");
	RRadioButton planilhaResultado_CO = new RRadioButton("Co", "Co");
	RRadioButton planilhaResultado_GE = new RRadioButton("Ge", "Ge");
	RRadioButton planilhaResultado_AS = new RRadioButton("As", "As");
	RRadioButton planilhaResultado_SE = new RRadioButton("Se", "Se");
	RRadioButton planilhaResultado_ZR = new RRadioButton("Zr", "Zr");
	RRadioButton planilhaResultado_AG = new RRadioButton("Ag", "Ag");
	RRadioButton planilhaResultado_CD = new RRadioButton("Cd", "Cd");
	RRadioButton planilhaResultado_SB = new RRadioButton("Sb", "Sb");
	RRadioButton planilhaResultado_TL = new RRadioButton("Tl", "Tl");
	RRadioButton planilhaResultado_HG = new RRadioButton("Hg", "Hg");
	RRadioButton planilhaResultado_TE = new RRadioButton("Te", "Te");
	RRadioButton planilhaResultado_W = new RRadioButton("W", "W");
	RRadioButton planilhaResultado_V = new RRadioButton("V", "V");
	RRadioButton planilhaResultado_MO = new RRadioButton("Mo", "Mo");
	RRadioButton planilhaResultado_RB = new RRadioButton("Rb", "Rb");
	RRadioButton planilhaResultado_FLUORETO = new RRadioButton("Fluoreto", "Fluoreto");
	RRadioButton planilhaResultado_SI = new RRadioButton("Si", "Si");
	RRadioButton planilhaResultado_DUREZA = new RRadioButton("Dureza", "Dureza");
	RRadioButton planilhaResultado_SULFATO = new RRadioButton("Sulfato", "Sulfato");
	RRadioButton planilhaResultado_CLORETO = new RRadioButton("Cloreto", "Cloreto");
	RRadioButton planilhaResultado_PRAL = new RRadioButton("PRAL", "PRAL");

	/**
	 * The label built on the next line refers to this field, so this declaration has to come
	 * first.
	 */
	TTextField textOrdemNome = new TTextField(5,1);
	/**
	 * Receives textOrdemNome, so the text field must be declared above this line. Otherwise the
	 * label would be built before the field it is tied to.
	 */
	JLabel labelOrdemNome  = ComponenteFactory.novoJLabel("Ordem:",(char)0, null, textOrdemNome);

	/**
	 * Labels and field names use two-digit numbers, from "farmacoNome01" to "farmacoNome47". The
	 * manual_valor names are unpadded, so "manual_valor9" and "farmacoNome09" follow different
	 * patterns.
	 */
	RRadioButton farmacoNome01 = new RRadioButton("Fármaco nome 01", "farmacoNome01");
	RRadioButton farmacoNome02 = new RRadioButton("Fármaco nome 02", "farmacoNome02");
	RRadioButton farmacoNome03 = new RRadioButton("Fármaco nome 03", "farmacoNome03");
	RRadioButton farmacoNome04 = new RRadioButton("Fármaco nome 04", "farmacoNome04");
	RRadioButton farmacoNome05 = new RRadioButton("Fármaco nome 05", "farmacoNome05");
	RRadioButton farmacoNome06 = new RRadioButton("Fármaco nome 06", "farmacoNome06");
	RRadioButton farmacoNome07 = new RRadioButton("Fármaco nome 07", "farmacoNome07");
	RRadioButton farmacoNome08 = new RRadioButton("Fármaco nome 08", "farmacoNome08");
	RRadioButton farmacoNome09 = new RRadioButton("Fármaco nome 09", "farmacoNome09");
	RRadioButton farmacoNome10 = new RRadioButton("Fármaco nome 10", "farmacoNome10");
	RRadioButton farmacoNome11 = new RRadioButton("Fármaco nome 11", "farmacoNome11");
	RRadioButton farmacoNome12 = new RRadioButton("Fármaco nome 12", "farmacoNome12");
	RRadioButton farmacoNome13 = new RRadioButton("Fármaco nome 13", "farmacoNome13");
	RRadioButton farmacoNome14 = new RRadioButton("Fármaco nome 14", "farmacoNome14");
	RRadioButton farmacoNome15 = new RRadioButton("Fármaco nome 15", "farmacoNome15");
	RRadioButton farmacoNome16 = new RRadioButton("Fármaco nome 16", "farmacoNome16");
	RRadioButton farmacoNome17 = new RRadioButton("Fármaco nome 17", "farmacoNome17");
	RRadioButton farmacoNome18 = new RRadioButton("Fármaco nome 18", "farmacoNome18");
	RRadioButton farmacoNome19 = new RRadioButton("Fármaco nome 19", "farmacoNome19");
	RRadioButton farmacoNome20 = new RRadioButton("Fármaco nome 20", "farmacoNome20");
	RRadioButton farmacoNome21 = new RRadioButton("Fármaco nome 21", "farmacoNome21");
	RRadioButton farmacoNome22 = new RRadioButton("Fármaco nome 22", "farmacoNome22");
	RRadioButton farmacoNome23 = new RRadioButton("Fármaco nome 23", "farmacoNome23");
	RRadioButton farmacoNome24 = new RRadioButton("Fármaco nome 24", "farmacoNome24");
	RRadioButton farmacoNome25 = new RRadioButton("Fármaco nome 25", "farmacoNome25");
	RRadioButton farmacoNome26 = new RRadioButton("Fármaco nome 26", "farmacoNome26");
	RRadioButton farmacoNome27 = new RRadioButton("Fármaco nome 27", "farmacoNome27");
	RRadioButton farmacoNome28 = new RRadioButton("Fármaco nome 28", "farmacoNome28");
	RRadioButton farmacoNome29 = new RRadioButton("Fármaco nome 29", "farmacoNome29");
	RRadioButton farmacoNome30 = new RRadioButton("Fármaco nome 30", "farmacoNome30");
	RRadioButton farmacoNome31 = new RRadioButton("Fármaco nome 31", "farmacoNome31");
	RRadioButton farmacoNome32 = new RRadioButton("Fármaco nome 32", "farmacoNome32");
	RRadioButton farmacoNome33 = new RRadioButton("Fármaco nome 33", "farmacoNome33");
	RRadioButton farmacoNome34 = new RRadioButton("Fármaco nome 34", "farmacoNome34");
	RRadioButton farmacoNome35 = new RRadioButton("Fármaco nome 35", "farmacoNome35");
	RRadioButton farmacoNome36 = new RRadioButton("Fármaco nome 36", "farmacoNome36");
	RRadioButton farmacoNome37 = new RRadioButton("Fármaco nome 37", "farmacoNome37");
	RRadioButton farmacoNome38 = new RRadioButton("Fármaco nome 38", "farmacoNome38");
	RRadioButton farmacoNome39 = new RRadioButton("Fármaco nome 39", "farmacoNome39");
	RRadioButton farmacoNome40 = new RRadioButton("Fármaco nome 40", "farmacoNome40");
	RRadioButton farmacoNome41 = new RRadioButton("Fármaco nome 41", "farmacoNome41");
	RRadioButton farmacoNome42 = new RRadioButton("Fármaco nome 42", "farmacoNome42");
	RRadioButton farmacoNome43 = new RRadioButton("Fármaco nome 43", "farmacoNome43");
	RRadioButton farmacoNome44 = new RRadioButton("Fármaco nome 44", "farmacoNome44");
	RRadioButton farmacoNome45 = new RRadioButton("Fármaco nome 45", "farmacoNome45");
	RRadioButton farmacoNome46 = new RRadioButton("Fármaco nome 46", "farmacoNome46");
	RRadioButton farmacoNome47 = new RRadioButton("Fármaco nome 47", "farmacoNome47");
}
