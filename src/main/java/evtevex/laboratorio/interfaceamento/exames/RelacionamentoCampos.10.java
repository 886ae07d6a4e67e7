package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that lays out the MicroScan field tabs, one GridBagLayout panel per tab, filled in by
 * montaPanelMicroscan.
 */
public class RelacionamentoCampos extends JDialog implements
		InterfaceRelacionamento, DisposeListener, ActionListener {

	JPanel microScanMedicamento = new JPanel(new GridBagLayout());

	JPanel microScanValor = new JPanel(new GridBagLayout());

	JPanel microScanInterpreacao = new JPanel(new GridBagLayout());

	JPanel microScanSystemic = new JPanel(new GridBagLayout());

	JPanel microScanUrine = new JPanel(new GridBagLayout());

	/**
	 * Holds only the organism panel added by montaPanelMicroscan, not a list of items like the
	 * other tabs.
	 */
	JPanel microScanResultado = new JPanel(new GridBagLayout());

	TTextField textOrdemNome = new TTextField(5, 1);

	JLabel labelOrdemNome = ComponenteFactory.novoJLabel("Ordem:", '\0', null,
			textOrdemNome);

	/**
	 * The second argument repeats the field's own name, as in every numbered item that follows.
	 */
	RRadioButton farmacoNome01 = new RRadioButton("Fármaco nome 01",
			"farmacoNome01");

	RRadioButton farmacoNome02 = new RRadioButton("Fármaco nome 02",
			"farmacoNome02");

	RRadioButton farmacoNome03 = new RRadioButton("Fármaco nome 03",
			"farmacoNome03");

	RRadioButton farmacoNome04 = new RRadioButton("Fármaco nome 04",
			"farmacoNome04");

	RRadioButton farmacoNome05 = new RRadioButton("Fármaco nome 05",
			"farmacoNome05");

	RRadioButton farmacoNome06 = new RRadioButton("Fármaco nome 06",
			"farmacoNome06");

	RRadioButton farmacoNome07 = new RRadioButton("Fármaco nome 07",
			"farmacoNome07");

	RRadioButton farmacoNome08 = new RRadioButton("Fármaco nome 08",
			"farmacoNome08");

	RRadioButton farmacoNome09 = new RRadioButton("Fármaco nome 09",
			"farmacoNome09");

	RRadioButton farmacoNome10 = new RRadioButton("Fármaco nome 10",
			"farmacoNome10");

	RRadioButton farmacoNome11 = new RRadioButton("Fármaco nome 11",
			"farmacoNome11");

	RRadioButton farmacoNome12 = new RRadioButton("Fármaco nome 12",
			"farmacoNome12");

	RRadioButton farmacoNome13 = new RRadioButton("Fármaco nome 13",
			"farmacoNome13");

	RRadioButton farmacoNome14 = new RRadioButton("Fármaco nome 14",
			"farmacoNome14");

	RRadioButton farmacoNome15 = new RRadioButton("Fármaco nome 15",
			"farmacoNome15");

	RRadioButton farmacoNome16 = new RRadioButton("Fármaco nome 16",
			"farmacoNome16");

	RRadioButton farmacoNome17 = new RRadioButton("Fármaco nome 17",
			"farmacoNome17");

	RRadioButton farmacoNome18 = new RRadioButton("Fármaco nome 18",
			"farmacoNome18");

	RRadioButton farmacoNome19 = new RRadioButton("Fármaco nome 19",
			"farmacoNome19");

	RRadioButton farmacoNome20 = new RRadioButton("Fármaco nome 20",
			"farmacoNome20");

	RRadioButton farmacoNome21 = new RRadioButton("Fármaco nome 21",
			"farmacoNome21");

	RRadioButton farmacoNome22 = new RRadioButton("Fármaco nome 22",
			"farmacoNome22");

	RRadioButton farmacoNome23 = new RRadioButton("Fármaco nome 23",
			"farmacoNome23");

	RRadioButton farmacoNome24 = new RRadioButton("Fármaco nome 24",
			"farmacoNome24");

	RRadioButton farmacoNome25 = new RRadioButton("Fármaco nome 25",
			"farmacoNome25");

	RRadioButton farmacoNome26 = new RRadioButton("Fármaco nome 26",
			"farmacoNome26");

	RRadioButton farmacoNome27 = new RRadioButton("Fármaco nome 27",
			"farmacoNome27");

	RRadioButton farmacoNome28 = new RRadioButton("Fármaco nome 28",
			"farmacoNome28");

	RRadioButton farmacoNome29 = new RRadioButton("Fármaco nome 29",
			"farmacoNome29");

	RRadioButton farmacoNome30 = new RRadioButton("Fármaco nome 30",
			"farmacoNome30");

	RRadioButton farmacoNome31 = new RRadioButton("Fármaco nome 31",
			"farmacoNome31");

	RRadioButton farmacoNome32 = new RRadioButton("Fármaco nome 32",
			"farmacoNome32");

	RRadioButton farmacoNome33 = new RRadioButton("Fármaco nome 33",
			"farmacoNome33");

	RRadioButton farmacoNome34 = new RRadioButton("Fármaco nome 34",
			"farmacoNome34");

	RRadioButton farmacoNome35 = new RRadioButton("Fármaco nome 35",
			"farmacoNome35");

	/***************************************************************************
	 * VARIAVEIS REFERENTES A ABA DOS VALORES DOS MEDICAMENTOS DO MICROSCAN
	 **************************************************************************/

	TTextField textOrdemVlr = new TTextField(5, 1);

	/**
	 * Método responsavel em montar as abas referentes ao microscan
	 */
	private void montaPanelMicroscan() {
		// Every tab call has the same shape: the target panel, its order label and order field,
		// then the fifty numbered items 01 to 50 in order.
		adicionaAbaMicrosScan(microScanMedicamento, labelOrdemNome,
				textOrdemNome, farmacoNome01, farmacoNome02, farmacoNome03,
				farmacoNome04, farmacoNome05, farmacoNome06, farmacoNome07,
				farmacoNome08, farmacoNome09, farmacoNome10, farmacoNome11,
				farmacoNome12, farmacoNome13, farmacoNome14, farmacoNome15,
				farmacoNome16, farmacoNome17, farmacoNome18, farmacoNome19,
				farmacoNome20, farmacoNome21, farmacoNome22, farmacoNome23,
				farmacoNome24, farmacoNome25, farmacoNome26, farmacoNome27,
				farmacoNome28, farmacoNome29, farmacoNome30, farmacoNome31,
				farmacoNome32, farmacoNome33, farmacoNome34, farmacoNome35,
				farmacoNome36, farmacoNome37, farmacoNome38, farmacoNome39,
				farmacoNome40, farmacoNome41, farmacoNome42, farmacoNome43,
				farmacoNome44, farmacoNome45, farmacoNome46, farmacoNome47,
				farmacoNome48, farmacoNome49, farmacoNome50);

		adicionaAbaMicrosScan(microScanValor, labelOrdemVlr, textOrdemVlr,
				farmacoVlr01, farmacoVlr02, farmacoVlr03, farmacoVlr04,
				farmacoVlr05, farmacoVlr06, farmacoVlr07, farmacoVlr08,
				farmacoVlr09, farmacoVlr10, farmacoVlr11, farmacoVlr12,
				farmacoVlr13, farmacoVlr14, farmacoVlr15, farmacoVlr16,
				farmacoVlr17, farmacoVlr18, farmacoVlr19, farmacoVlr20,
				farmacoVlr21, farmacoVlr22, farmacoVlr23, farmacoVlr24,
				farmacoVlr25, farmacoVlr26, farmacoVlr27, farmacoVlr28,
				farmacoVlr29, farmacoVlr30, farmacoVlr31, farmacoVlr32,
				farmacoVlr33, farmacoVlr34, farmacoVlr35, farmacoVlr36,
				farmacoVlr37, farmacoVlr38, farmacoVlr39, farmacoVlr40,
				farmacoVlr41, farmacoVlr42, farmacoVlr43, farmacoVlr44,
				farmacoVlr45, farmacoVlr46, farmacoVlr47, farmacoVlr48,
				farmacoVlr49, farmacoVlr50);

		adicionaAbaMicrosScan(microScanInterpreacao,
				labelOrdemInterpretacao, textOrdemInterpretacao,
				farmacoInterpretacao01, farmacoInterpretacao02,
				farmacoInterpretacao03, farmacoInterpretacao04,
				farmacoInterpretacao05, farmacoInterpretacao06,
				farmacoInterpretacao07, farmacoInterpretacao08,
				farmacoInterpretacao09, farmacoInterpretacao10,
				farmacoInterpretacao11, farmacoInterpretacao12,
				farmacoInterpretacao13, farmacoInterpretacao14,
				farmacoInterpretacao15, farmacoInterpretacao16,
				farmacoInterpretacao17, farmacoInterpretacao18,
				farmacoInterpretacao19, farmacoInterpretacao20,
				farmacoInterpretacao21, farmacoInterpretacao22,
				farmacoInterpretacao23, farmacoInterpretacao24,
				farmacoInterpretacao25, farmacoInterpretacao26,
				farmacoInterpretacao27, farmacoInterpretacao28,
				farmacoInterpretacao29, farmacoInterpretacao30,
				farmacoInterpretacao31, farmacoInterpretacao32,
				farmacoInterpretacao33, farmacoInterpretacao34,
				farmacoInterpretacao35, farmacoInterpretacao36,
				farmacoInterpretacao37, farmacoInterpretacao38,
				farmacoInterpretacao39, farmacoInterpretacao40,
				farmacoInterpretacao41, farmacoInterpretacao42,
				farmacoInterpretacao43, farmacoInterpretacao44,
				farmacoInterpretacao45, farmacoInterpretacao46,
				farmacoInterpretacao47, farmacoInterpretacao48,
				farmacoInterpretacao49, farmacoInterpretacao50);

		adicionaAbaMicrosScan(microScanSystemic, labelOrdemSystemic,
				textOrdemSystemic, farmacoSystemic01, farmacoSystemic02,
				farmacoSystemic03, farmacoSystemic04, farmacoSystemic05,
				farmacoSystemic06, farmacoSystemic07, farmacoSystemic08,
				farmacoSystemic09, farmacoSystemic10, farmacoSystemic11,
				farmacoSystemic12, farmacoSystemic13, farmacoSystemic14,
				farmacoSystemic15, farmacoSystemic16, farmacoSystemic17,
				farmacoSystemic18, farmacoSystemic19, farmacoSystemic20,
				farmacoSystemic21, farmacoSystemic22, farmacoSystemic23,
				farmacoSystemic24, farmacoSystemic25, farmacoSystemic26,
				farmacoSystemic27, farmacoSystemic28, farmacoSystemic29,
				farmacoSystemic30, farmacoSystemic31, farmacoSystemic32,
				farmacoSystemic33, farmacoSystemic34, farmacoSystemic35,
				farmacoSystemic36, farmacoSystemic37, farmacoSystemic38,
				farmacoSystemic39, farmacoSystemic40, farmacoSystemic41,
				farmacoSystemic42, farmacoSystemic43, farmacoSystemic44,
				farmacoSystemic45, farmacoSystemic46, farmacoSystemic47,
				farmacoSystemic48, farmacoSystemic49, farmacoSystemic50);

		adicionaAbaMicrosScan(microScanUrine, labelOrdemUrine, textOrdemUrine,
				farmacoUrine01, farmacoUrine02, farmacoUrine03, farmacoUrine04,
				farmacoUrine05, farmacoUrine06, farmacoUrine07, farmacoUrine08,
				farmacoUrine09, farmacoUrine10, farmacoUrine11, farmacoUrine12,
				farmacoUrine13, farmacoUrine14, farmacoUrine15, farmacoUrine16,
				farmacoUrine17, farmacoUrine18, farmacoUrine19, farmacoUrine20,
				farmacoUrine21, farmacoUrine22, farmacoUrine23, farmacoUrine24,
				farmacoUrine25, farmacoUrine26, farmacoUrine27, farmacoUrine28,
				farmacoUrine29, farmacoUrine30, farmacoUrine31, farmacoUrine32,
				farmacoUrine33, farmacoUrine34, farmacoUrine35, farmacoUrine36,
				farmacoUrine37, farmacoUrine38, farmacoUrine39, farmacoUrine40,
				farmacoUrine41, farmacoUrine42, farmacoUrine43, farmacoUrine44,
				farmacoUrine45, farmacoUrine46, farmacoUrine47, farmacoUrine48,
				farmacoUrine49, farmacoUrine50);

		// Anchor NORTH with weighty 1.0 gives the single cell all spare height and keeps the
		// organism panel at its top. HORIZONTAL fill stretches it to the full tab width without
		// stretching it vertically.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// Each call builds a new organism panel. A Swing component has only one parent, so the
		// shared order label, order field and organismClass move into the newest panel and leave
		// any earlier one empty.
		microScanResultado.add(montaPanelOrganismoa(), c);

	}

	/**
	 * Row 0 holds the order label and a fixed-size field. Row 1 holds organismClass spanning both
	 * columns. One constraints object is reused, so every field not reassigned carries over from
	 * the row before.
	 */
	private JPanel montaPanelOrganismoa() {

		JPanel panelOrganismo = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Campo Ordem
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		// A weightx of 0 keeps the label column at its natural width.
		c.weightx = 0;
		// The 9-pixel top inset lowers the label within row 0, whose height is set by the 23-pixel
		// field beside it. The 5-pixel right inset separates the label from the field.
		c.insets = new Insets(9, 0, 0, 5);
		panelOrganismo.add(labelOrdemOrganism, c);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0;
		// Preferred, minimum and maximum are set to the same 240x23 size. GridBagLayout falls back
		// to the minimum size when space is short, so without the minimum the field could shrink
		// or collapse.
		Dimension dimension = new Dimension(240, 23);
		textOrdemOrganism.setPreferredSize(dimension);
		textOrdemOrganism.setMaximumSize(dimension);
		textOrdemOrganism.setMinimumSize(dimension);
		panelOrganismo.add(textOrdemOrganism, c);

		c.gridx = 0;
		c.gridy = 1;
		// Only this row asks for extra width. Fill is left at its default of NONE, so
		// organismClass keeps its own width and stays at the top left under anchor NORTHWEST.
		c.weightx = 1.0;
		// The span of 2 lines organismClass up under both the label and the field. It also stays
		// in c for any later add.
		c.gridwidth = 2;
		// This replaces the label insets set above. Otherwise the 9-pixel top inset and 5-pixel
		// right inset would carry over to this row.
		c.insets = new Insets(5, 0, 0, 0);
		panelOrganismo.add(organismClass, c);

		return panelOrganismo;
	}

}
