/*
 * Lets the user pick one faturamento entry linked to a given nota number. It queries the default
 * branch for each fatura and requisição carrying that nota, and lists them with their exam codes
 * and a checkbox, keeping the ticks to a single row. The constructors build and fill the modal
 * dialog but do not show it. After the caller's setVisible(true) returns, getOk tells whether OK
 * ended with a ticked row, and getCodigoFatura and getCodigoRequisicao give that row's codes.
 * Cancelar only hides the dialog and leaves those values as they were.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class DialogNotas extends JDialog implements ActionListener {

	/**
	 * Código da filial
	 */
	private static final int COLUNA_FILIAL = 0;

	/**
	 * Código da fatura
	 */
	private static final int COLUNA_FATURA = 1;

	/**
	 * Data de emissão da fatura
	 */
	private static final int COLUNA_DATA_FATURA = 2;

	/**
	 * Código da requisição
	 */
	private static final int COLUNA_REQUISICAO = 3;

	/**
	 * Códigos dos exames separados por vírgula e espaço
	 */
	private static final int COLUNA_EXAMES = 4;

	/**
	 * Coluna de seleção
	 */
	private static final int COLUNA_SELECAO = 5;

	/**
	 * Flag usado para desligar o tratamento de eventos do modelo.
	 */
	private boolean flagAlteracao = false;

	/**
	 * Botão OK foi clicado
	 */
	private boolean ok = false;

	/**
	 * Código da fatura
	 */
	private Integer codigoFatura = null;

	/**
	 * Código da requisição
	 */
	private Integer codigoRequisicao = null;

	/**
	 * Modelo da tabela de notas
	 */
	private ModeloGridTable modelExames = new ModeloGridTable(new String[] {
			"Filial", "Fatura", "Data Fatura", "Requisição", "Exames", "Sel." }) {

		// Declaring Sel. as Boolean makes the table render and edit it as a checkbox; every other
		// column is display only.
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUNA_SELECAO) {
				return Boolean.class;
			}
			return Object.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == COLUNA_SELECAO) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Tabela de notas
	 */
	private JTable tableExames = null;

	/**
	 * Scrollbar do painel de notas
	 */
	private JScrollPane scrollExames = null;

	/**
	 * Painel das notas encontradas
	 */
	private JPanel panelNotas = new JPanel(new BorderLayout());

	/**
	 * Painel dos botões
	 */
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/**
	 * Botão para definir a nota
	 */
	private JButton buttonOk = ComponenteFactory
			.novoJButton("Ok", 'O', this);

	/**
	 * Botão para cancelar a escolha
	 */
	private JButton buttonCancelar = ComponenteFactory.novoJButton(
			"Cancelar", 'C', this);

	/**
	 * Número da nota pesquisada.
	 */
	private String nota = null;

	/**
	 * Construtor da classe.
	 * 
	 * @param owner
	 */
	public DialogNotas(Dialog owner, String nota) {
		super(owner);
		this.nota = nota;
		this.montaTela();
	}

	/**
	 * Verifica se o botão OK foi clicado.
	 * 
	 * @return boolean T ou F
	 */
	public boolean getOk() {
		return this.ok;
	}

	/**
	 * Construtor da classe
	 * 
	 * @param owner
	 */
	public DialogNotas(Frame owner, String nota) {
		super(owner);
		this.nota = nota;
		this.montaTela();
	}

	/**
	 * Monta a tela para o usuário escolher a nota.
	 */
	private void montaTela() {
		this.setModal(true);
		JPanel panel = (JPanel) this.getContentPane();
		panel.setLayout(new BorderLayout());
		setTitle("Escolha a nota a ser auditada");
		panelNotas.setBorder(new TitledBorder("Notas encontradas"));

		panel.add(panelNotas, BorderLayout.CENTER);
		panel.add(panelBotoes, BorderLayout.SOUTH);

		panelBotoes.add(buttonOk);
		panelBotoes.add(buttonCancelar);

		tableExames = new JTable(modelExames);
		scrollExames = new JScrollPane(tableExames);
		modelExames.setColumnSize(new int[] { 50, 60, 90, 85, 0, 25 },
				tableExames);
		tableExames.getTableHeader().addMouseListener(modelExames);

		panelNotas.add(scrollExames, BorderLayout.CENTER);

		setResizable(false);
		setSize(600, 250);
		ScreenUtil.centralizar(this);

		// Keeps the choice to one row: when the Sel. cell of the selected table row becomes true,
		// every other row's Sel. is set to false. Each of those writes fires this listener again,
		// so flagAlteracao is raised around them to make the nested calls return at once instead
		// of recursing.
		modelExames.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				if (flagAlteracao) {
					return;
				}

				if (e.getColumn() == COLUNA_SELECAO) {
					// The edited row is taken from the table selection; with no selected row
					// nothing is cleared.
					int row = tableExames.getSelectedRow();
					if (row >= 0) {
						boolean valor = (Boolean) modelExames.getValueAt(row,
								COLUNA_SELECAO);
						if (valor) {
							for (int i = 0; i < modelExames.getRowCount(); i++) {
								if (i != row) {
									flagAlteracao = true;
									modelExames.setValueAt(false, i,
											COLUNA_SELECAO);
									flagAlteracao = false;
								}
							}
						}
					}
				}
			}
		});

		this.preencheDados();
	}

	private void preencheDados() {
		// A null nota leaves the table empty, as does one that, after trimming, is not an optional
		// minus followed by digits.
		if (nota == null) {
			return;
		}

		// A nota entra direto no SQL; aceita apenas números
		if (!nota.trim().matches("-?\\d+")) {
			return;
		}

		StringBuilder buf = new StringBuilder();

		// Returns one row per fatura and requisição of the default branch carrying this nota. The
		// exams of that pair are collapsed by array_agg(distinct ...) into one comma-separated
		// text, so an exam code that appears twice is listed once. The where clause excludes
		// deleted requisitions, deleted exams and cancelled faturas, and the joins drop lines with
		// no matching fatura, requisição or exam record.
		buf.append(" select fat.fil_codigo ");
		buf.append("       ,fat.fat_codigo ");
		buf.append("       ,fat.fat_dtemis ");
		buf.append("       ,fer.req_codigo ");
		buf.append("       ,array_to_string(array_agg(distinct fer.exa_codigo), ', ') as exames ");
		buf.append("   from faturaexamerequisicao fer ");
		buf.append("   join fatura fat on fer.fil_codigo = fat.fil_codigo and fer.fat_codigo = fat.fat_codigo ");
		buf.append("   join requisicao req on fer.fil_codigo = req.fil_codigo and fer.req_codigo = req.req_codigo ");
		buf.append("   join examerequisicao exr on fer.fil_codigo = exr.fil_codigo and fer.req_codigo = exr.req_codigo and fer.exa_codigo = exr.exa_codigo and fer.mco_codigo = exr.mco_codigo ");
		buf.append("  where fer.fil_codigo = ").append(Variaveis.filialPadrao);
		// Trimmed again here because the check above validated only the trimmed text.
		buf.append("    and fer.fer_notaipergs = ").append(nota.trim());
		buf.append("    and req.req_excluida = false ");
		buf.append("    and exr.exr_excluido = false ");
		buf.append("    and fat.fat_datacancelamento is null ");

		buf.append("  group by fat.fil_codigo ");
		buf.append("          ,fat.fat_codigo ");
		buf.append("          ,fat.fat_dtemis ");
		buf.append("          ,fer.req_codigo ");

		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(),
					buf.toString());
			while (rs.next()) {
				// The Sel. column starts false on every row, so nothing is chosen until the user
				// ticks a box.
				modelExames.addLine(new Object[] { rs.getInt("fil_codigo"),
						rs.getInt("fat_codigo"),
						Funcoes.formataData("dd/MM/yyyy", rs.getDate("fat_dtemis")),
						rs.getInt("req_codigo"),
						rs.getString("exames"), false });
			}
		} catch (SQLException sqle) {
			// A query failure is reported to the user and keeps whatever rows were already added.
			ErrorLogger.mostraMensagem(this.getOwner(),
					"Não foi possível buscar os dados das notas.\n"
							+ sqle.getMessage(), sqle.getStackTrace());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOk) {
			for (int i = 0; i < modelExames.getRowCount(); i++) {
				// The assignment stores each checked row's Sel. value in ok, so the first ticked
				// row from the top is taken and ok ends true. If rows exist but none is ticked, ok
				// ends false from the last row and the warning is shown instead of closing.
				if (ok = (Boolean) modelExames.getValueAt(i, COLUNA_SELECAO)) {
					// Codes are read back through toString and parsed because the cells hold the
					// Integer values added from the query.
					codigoFatura = Integer.parseInt(modelExames.getValueAt(i,
							COLUNA_FATURA).toString());
					codigoRequisicao = Integer.parseInt(modelExames.getValueAt(
							i, COLUNA_REQUISICAO).toString());
					setVisible(false);
					return;
				}
			}
			Funcoes.mensagem(this.getOwner(), "Selecione uma nota.",
					JOptionPane.WARNING_MESSAGE);
		} else if (e.getSource() == buttonCancelar) {
			setVisible(false);
		}
	}

	public Integer getCodigoFatura() {
		return codigoFatura;
	}

	public Integer getCodigoRequisicao() {
		return codigoRequisicao;
	}

}
