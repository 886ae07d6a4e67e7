/*
 * Shows a modal dialog that lists one totem's ticket queues in a table, with a button cell per row
 * for requesting service from that queue. The queue list comes in at construction. The "Atualizar"
 * button replaces it with a fresh one fetched through a new PainelSenhas. Each constructor reads
 * the station's totem, links the shared ButtonEditor back to the dialog, then lays out the
 * components and fills the table. Each row keeps its queue id in a hidden seventh column, and a
 * label shows the sum of waiting tickets.
 */
package evtevex.integracao.painelsenhas;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.TotemDTO;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SolicitarFila extends AbstractDialogoOKCancelar {
	/**
	 * Column indexes into the table model. The seventh column, index 6, holds idFila, has no
	 * constant and is hidden in montarTela.
	 */
	public static final int COLUNA_LETRA = 0;
	public static final int COLUNA_DESCRICAO = 1;
	public static final int COLUNA_TOTAL_ESPERA = 2;
	public static final int COLUNA_ESPERA_DESDE = 3;
	public static final int COLUNA_ULTIMO_GERADO = 4;
	public static final int COLUNA_ATENDIMENTO = 5;

	private transient TotemDTO totem;
	/**
	 * Only the Atendimento column is editable, and it reports Set as its class. That way the
	 * Set-keyed renderer and editor registered in montarTela apply to it alone, while every other
	 * column is treated as String.
	 */
	private ModeloGridTable modeloInfo = new ModeloGridTable(new String[] { "Letra", "Descrição", "Total em Espera",
			"Espera desde", "Último gerado", "Atendimento", "idFila" }) {
		@Override
		public Class<?> getColumnClass(int column) {
			if (column == COLUNA_ATENDIMENTO) {
				return Set.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return (column == COLUNA_ATENDIMENTO);
		}
	};

	/**
	 * Seven entries, one per model column in order, passed to ComponenteFactory.novoJTable. The
	 * array is static and non-final, so it is shared by every dialog instance.
	 */
	static int[] colunas = { 50, 150, 0, 0, 0, 100, 1 };

	private JTable jTable = ComponenteFactory.novoJTable(modeloInfo, colunas);
	private JScrollPane scroll = new JScrollPane(jTable);

	private JLabel lblTotalPacienteEmEspera = new JLabel("Total de senhas em espera:   ");
	private JLabel lblVlrTotalPacienteEmEspera = new JLabel();

	/**
	 * Receives this dialog through setSolicitarFila in each constructor, before the table is
	 * filled.
	 */
	private ButtonEditor buttonEditor = new ButtonEditor();
	/**
	 * The same JButton instance is stored in the Atendimento cell of every row.
	 */
	private JButton buttonSolicitar = new JButton();
	private JButton buttonAtualizarFilas = new JButton("Atualizar");

	private transient List<FilaTotemDTO> filasTotem;

	private ButtonSolictarAtendimentoFilaRenderer buttonRenderer = new ButtonSolictarAtendimentoFilaRenderer();

	/**
	 * Returns null when pai is neither a Frame nor a Dialog, including when it is null.
	 */
	public static SolicitarFila novaInstancia(Object pai, List<FilaTotemDTO> filasTotem) {
		if (pai instanceof Frame) {
			return new SolicitarFila((Frame) pai, filasTotem);

		} else if (pai instanceof Dialog) {
			return new SolicitarFila((Dialog) pai, filasTotem);
		}

		return null;
	}

	/**
	 * The order matters: filasTotem and totem must be set before montarTela, which reads the totem
	 * name and fills the table from the list.
	 */
	public SolicitarFila(Dialog pai, List<FilaTotemDTO> filasTotem) {
		super(pai, "Atendimentos em Espera");
		this.filasTotem = filasTotem;
		getTotemEstacao();
		this.buttonEditor.setSolicitarFila(this);
		montarTela(pai);
	}

	public SolicitarFila(Frame pai, List<FilaTotemDTO> filasTotem) {
		super(pai, "Atendimentos em Espera");
		this.filasTotem = filasTotem;
		getTotemEstacao();
		this.buttonEditor.setSolicitarFila(this);
		montarTela(pai);
	}

	/**
	 * Unlike PainelSenhas, there is no blank check here. A missing or non-numeric id parameter
	 * makes Integer.valueOf throw NumberFormatException, and the dialog is not built.
	 */
	private void getTotemEstacao() {
		String idTotem = ParametrosLocais.getParametro("idTotemAtendimentoDigital");
		String nomeTotem = ParametrosLocais.getParametro("totemAtendimentoDigital");

		this.totem = new TotemDTO();
		this.totem.setId(Integer.valueOf(idTotem));
		this.totem.setNome(nomeTotem);
	}

	private void montarTela(Component pai) {
		// Zero minimum and maximum width hide the idFila column while its value stays in the
		// model.
		this.jTable.getColumnModel().getColumn(6).setMinWidth(0);
		this.jTable.getColumnModel().getColumn(6).setMaxWidth(0);
		getBotaoOK().setText("Fechar");
		JLabel linhaTotem = new JLabel();

		alinharCelulas();

		linhaTotem.setText("<html>Totem: <b>" + totem.getNome() + "</b></html>");
		linhaTotem.setBounds(2, 2, 400, 20);

		// The panel uses a null layout set below, so these fixed bounds alone decide where the
		// labels appear.
		this.lblTotalPacienteEmEspera.setBounds(380, 2, 580, 20);
		this.lblVlrTotalPacienteEmEspera.setBounds(550, 2, 580, 20);

		JPanel p = getPanelCentral();

		/**
		 * Transformar as células em botões.
		 */
		this.jTable.setDefaultRenderer(Set.class, this.buttonRenderer);
		this.jTable.setDefaultEditor(Set.class, this.buttonEditor);

		this.jTable.setPreferredScrollableViewportSize(new Dimension(580, 150));
		this.scroll.setBounds(0, 25, 580, 150);

		p.setLayout(null);

		p.add(this.lblTotalPacienteEmEspera);
		p.add(this.lblVlrTotalPacienteEmEspera);
		p.add(linhaTotem);
		// With the panel's layout set to null, the BorderLayout constraint is not used; the scroll
		// pane's bounds place it.
		p.add(scroll, BorderLayout.CENTER);

		getPanelBotoesEsquerda().add(this.buttonAtualizarFilas);

		setResizable(false);
		setModal(true);
		setSize(new Dimension(600, 250));
		setLocationRelativeTo(pai);
		getBotaoCancelar().setVisible(false);
		setUsuarioPodeCancelar(false);

		// The table is filled from the constructor's list only after the renderer and editor are
		// registered.
		preencheCampos(this.filasTotem);

		this.buttonAtualizarFilas.addActionListener(action -> atualizarTabela());
	}

	private void alinharCelulas() {
		DefaultTableCellRenderer centralizado = new DefaultTableCellRenderer();

		centralizado.setHorizontalAlignment(SwingConstants.CENTER);

		jTable.getColumnModel().getColumn(COLUNA_LETRA).setCellRenderer(centralizado);
		jTable.getColumnModel().getColumn(COLUNA_DESCRICAO).setCellRenderer(centralizado);
		jTable.getColumnModel().getColumn(COLUNA_TOTAL_ESPERA).setCellRenderer(centralizado);
		jTable.getColumnModel().getColumn(COLUNA_ESPERA_DESDE).setCellRenderer(centralizado);
		jTable.getColumnModel().getColumn(COLUNA_ULTIMO_GERADO).setCellRenderer(centralizado);
	}

	/**
	 * Clears the model and adds one row per queue, so an empty list leaves no rows and a total of
	 * 0. For example, queues with 3 and 5 waiting tickets show 8 in the label.
	 */
	private void preencheCampos(List<FilaTotemDTO> filasTotem) {
		int totalEspera = 0;
		this.modeloInfo.clear();

		for (FilaTotemDTO fila : filasTotem) {
			totalEspera += fila.getQuantidadeSenhasNaoChamadas();
			this.modeloInfo.addLine(new Object[] { fila.getLetraInicial(), fila.getNome(),
					fila.getQuantidadeSenhasNaoChamadas(), fila.getDataHoraPrimeiraSenhaGerada(),
					fila.getDataHoraUltimaSenhaGerada(), this.buttonSolicitar, fila.getId() });
		}

		this.lblVlrTotalPacienteEmEspera.setText("<html><b>" + totalEspera + "</html></b>");
	}

	/**
	 * Recarrega as filas do totem no painel de senhas e atualiza a tabela.
	 */
	public void atualizarTabela() {
		// A new PainelSenhas re-reads the station parameters. Its configuration and panel checks
		// can show warnings and return an empty list, which clears the table.
		PainelSenhas painel = new PainelSenhas();
		preencheCampos(painel.carregarFilasPorTotem());
	}

}
