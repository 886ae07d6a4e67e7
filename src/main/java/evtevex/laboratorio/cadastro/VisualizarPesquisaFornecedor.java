/*
 * Lists the supplier-survey text saved on one entity's invoices in the default branch, newest
 * first. The OK button or a double-click opens the selected row's text in
 * InfoPerguntaPesquisaFornecedor. Both constructors call montaTela before carregar, because
 * carregar fills the table and may select a row. When an invoice is given with preselection,
 * codigoNota is set before carregar so that the matching row is selected. If nothing matches, the
 * first row is selected.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.estoque.pedido.InfoPerguntaPesquisaFornecedor;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Histórico das pesquisas de fornecedor respondidas nas notas fiscais de entrada de um
 * fornecedor. OK abre as respostas da nota selecionada.
 */
public class VisualizarPesquisaFornecedor extends AbstractDialogoOKCancelar {

	/**
	 * Index of the fourth value stored in each row (nfi_pesquisafornecedor), which has no header
	 * in the model.
	 */
	private static final int COLUNA_PESQUISA = 3;
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Nota", "Número", "Emissão"});
	private JTable tabela = new JTable(modelo);
	/**
	 * Invoice whose row carregar selects; null means no preselection.
	 */
	private Integer codigoNota;

	/**
	 * Histórico de todas as notas do fornecedor.
	 */
	public VisualizarPesquisaFornecedor(Frame owner, EntidadeBean entidade) {
		super(owner, "Histórico de pesquisa de fornecedor");
		montaTela();
		carregar(entidade.getCodigo());
	}

	/**
	 * Histórico do fornecedor da nota, com a própria nota selecionada quando
	 * selecionarNota.
	 */
	public VisualizarPesquisaFornecedor(Frame owner, NotaFiscalBean nota, boolean selecionarNota) {
		super(owner, "Histórico de pesquisa de fornecedor");
		// Must be assigned before carregar, which compares each loaded row with it.
		codigoNota = selecionarNota ? nota.getCodigo() : null;
		montaTela();
		// Without an entity carregar is not called, so the table starts empty.
		if (nota.getEntidade() != null) {
			carregar(nota.getEntidade().getCodigo());
		}
	}

	/**
	 * Opens the answers of the selected row read-only and keeps this dialog open.
	 */
	@Override
	protected boolean acaoOk() {
		int linha = tabela.getSelectedRow();
		if (linha > -1) {
			InfoPerguntaPesquisaFornecedor pergunta = new InfoPerguntaPesquisaFornecedor(this, true, "Pesquisa de fornecedor");
			pergunta.setInstrucoes(modelo.getValueAt(linha, COLUNA_PESQUISA).toString());
			pergunta.setVisible(true);
		}
		return false;
	}

	private void carregar(Integer entidade) {
		// Cleared first so that a repeated load never appends to earlier rows; a null entity then
		// leaves the table empty.
		modelo.clear();
		if (entidade == null) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("select nfi_codigo, nfi_numero, nfi_dataemissao, nfi_pesquisafornecedor from notafiscal");
		buf.append(" where fil_codigo = ? and ent_codigo = ?");
		// Only invoices with a non-empty survey text are listed; coalesce makes a null text count
		// as empty.
		buf.append("   and coalesce(nfi_pesquisafornecedor, '') <> ''");
		buf.append(" order by nfi_dataemissao desc, nfi_numero desc");
		try {
			PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
			try {
				// The default branch is held as text and parsed to an int for the branch
				// parameter.
				ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
				ps.setInt(2, entidade);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					modelo.addLine(new Object[] {rs.getString("nfi_codigo"), rs.getString("nfi_numero"),
							Funcoes.formataData(rs.getDate("nfi_dataemissao")), rs.getString("nfi_pesquisafornecedor")});
					// codigoNota is an Integer, so == against the int from getInt unboxes it and
					// compares values. Each match selects the row just added, so if codes repeat,
					// the last one wins.
					if (codigoNota != null && codigoNota == rs.getInt("nfi_codigo")) {
						tabela.getSelectionModel().setSelectionInterval(modelo.getRowCount() - 1, modelo.getRowCount() - 1);
					}
				}
				rs.close();
			} finally {
				// Closing in finally releases the statement even when reading fails.
				ps.close();
			}
		} catch (SQLException e) {
			// On a database error, the rows read so far stay in the table and the message goes to
			// the user.
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar o histórico de pesquisa.\n" + e.getMessage(), e.getStackTrace());
		}
		// When the requested invoice was not found or none was asked for, the newest row is
		// selected so that OK has something to open.
		if (tabela.getSelectedRow() < 0 && modelo.getRowCount() > 0) {
			tabela.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	private void montaTela() {
		setSize(new Dimension(500, 300));
		ScreenUtil.centralizar(this);
		getBotaoOK().setText("Visualizar");
		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(tabela), BorderLayout.CENTER);
		tabela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click does the same as the Visualizar button.
				if (e.getClickCount() == 2) {
					acaoOk();
				}
			}
		});
	}
}
