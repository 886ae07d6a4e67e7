package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.comum.ParametrosGerais;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Modal screen of the pending exams. For the selected exam, "Receber" waits (SplashResultado) for
 * the result the device sends and shows it; OK hands the exams that got a result to the caller.
 */
public class TelaResultados extends JDialog {

	/**
	 * Column positions of the rows of the pending tab (AbaDefaultPendentes.initTable, with the
	 * Contador column hidden): 8 visible columns, then the hidden ones in their order.
	 */
	private static final int COL_CODIGO = 0;
	private static final int COL_PACIENTE = 1;
	private static final int COL_EXAME = 7;
	private static final int COL_COD_MATERIAL = 9;
	private static final int COL_TUBO = 10;
	private static final int COL_ALTERNATIVO = 15;
	private static final int COL_CODIGO_TEMP = 18;

	private static final int COL_TABELA_RESULTADO = 3;

	private List<DadosMaxIonDTO> dados = new ArrayList<DadosMaxIonDTO>();
	private boolean ok = false;

	private DefaultTableModel modelo = new DefaultTableModel(new String[] { "Etiqueta", "Paciente", "Exame", "Resultado" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JTable tabela = new JTable(modelo);

	private TelaResultados(JFrame owner, ArrayList exames) {
		super(owner, "Resultados", true);
		carregarExames(exames);
		configTela();
		setLocationRelativeTo(owner);
	}

	public static TelaResultados novaInstancia(JFrame owner, ArrayList exames) {
		return new TelaResultados(owner, exames);
	}

	private void configTela() {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(650, 400));

		tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(tabela), BorderLayout.CENTER);

		JButton buttonReceber = new JButton("Receber");
		JButton buttonOK = new JButton("OK");
		JButton buttonCancelar = new JButton("Cancelar");
		buttonReceber.addActionListener(e -> receberResultado());
		buttonOK.addActionListener(e -> {
			ok = true;
			dispose();
		});
		buttonCancelar.addActionListener(e -> {
			ok = false;
			dispose();
		});

		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonReceber);
		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);
		add(panelBotoes, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * One DTO per pending row. The code column holds filial + requisicao; with guides grouped it may
	 * be blank and the real code is in "Código Temp.".
	 */
	private void carregarExames(ArrayList exames) {
		if (exames == null) {
			return;
		}
		for (Object o : exames) {
			Object[] linha = (Object[]) o;
			String codigo = (String) linha[COL_CODIGO];
			if (Funcoes.textoVazio(codigo) && linha.length > COL_CODIGO_TEMP) {
				codigo = (String) linha[COL_CODIGO_TEMP];
			}
			if (Funcoes.textoVazio(codigo)) {
				continue;
			}
			DadosMaxIonDTO dto = new DadosMaxIonDTO();
			dto.setCodFilial(Integer.valueOf(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial())));
			dto.setCodRequisicao(Integer.valueOf(codigo.substring(ParametrosGerais.getDigitosTuboFilial())));
			dto.setCodRecipiente(Integer.valueOf(((String) linha[COL_TUBO]).trim()));
			dto.setCodMaterial(Integer.valueOf(((String) linha[COL_COD_MATERIAL]).trim()));
			dto.setCodExame((String) linha[COL_EXAME]);
			dto.setNomePaciente((String) linha[COL_PACIENTE]);
			dto.setAlternativo((String) linha[COL_ALTERNATIVO]);
			dados.add(dto);
			modelo.addRow(new Object[] { dto.getEtiqueta(), dto.getNomePaciente(), dto.getCodExame(), "" });
		}
	}

	/**
	 * Waits for the device result of the selected exam. The splash is modal; a timer checks it for
	 * a received result, and Cancelar on the splash leaves the exam without a result.
	 */
	private void receberResultado() {
		int row = tabela.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Selecione um exame.");
			return;
		}
		final SplashResultado splash = SplashResultado.getInstancia();
		javax.swing.Timer verificador = new javax.swing.Timer(500, e -> splash.run());
		verificador.start();
		try {
			splash.exibir();
		} finally {
			verificador.stop();
		}

		String recebido = splash.getResultadoRecebido();
		if (Funcoes.textoVazio(recebido)) {
			return;
		}
		ResultMaxIon resultado = ResultMaxIon.resultFromString(recebido);
		if (resultado.toString().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Resultado recebido não reconhecido.");
			return;
		}
		dados.get(row).setResultadoMaxIon(resultado);
		modelo.setValueAt(resultado.toString().replace("\n", "  "), row, COL_TABELA_RESULTADO);
	}

	public boolean getOK() {
		return ok;
	}

	/**
	 * Exams that received a result on this screen.
	 */
	public List<DadosMaxIonDTO> getResultados() {
		List<DadosMaxIonDTO> resultados = new ArrayList<DadosMaxIonDTO>();
		for (DadosMaxIonDTO dto : dados) {
			if (dto.getResultadoMaxIon() != null && !dto.getResultadoMaxIon().toString().isEmpty()) {
				resultados.add(dto);
			}
		}
		return resultados;
	}
}
