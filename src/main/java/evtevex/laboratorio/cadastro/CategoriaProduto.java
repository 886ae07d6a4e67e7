/*
 * Swing form for creating, editing and deleting product categories in the
 * categoriaprodutoalimentos table, keyed by default branch and code. The toolbar actions novo,
 * editar, excluir, salvar, cancelar and fechar all move a shared status between 1 (set after
 * saving or cancelling), 2 (set by novo) and 3 (set by editar), and controlaCampos reads that
 * status to enable the description field. editar and excluir first load a record through
 * pesquisar. Writes go through SalvaDados and DBUtil.gravaAutoCopia, then Conexao.arquivaSQL; on
 * failure the error is shown and Conexao.anulaSQL is called.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JOptionPane;

public class CategoriaProduto extends FrmCadPadrao {

	private TTextField txtCodigo = ComponenteFactory.novoTTextField(20, 1), txtDescricao = ComponenteFactory.novoTTextField(80, 3);
	private JLabel labelCodigo = new JLabel("C\u00f3digo:"), labelDescricao = new JLabel("Descri\u00e7\u00e3o:");
	/**
	 * Code of the last successful save; stays "" until a save reaches that point.
	 */
	private String retornoParaPesquisa = "";




	/**
	 * Sets the access codes and builds the layout before controlaCampos, so the description starts
	 * out enabled or disabled to match the initial status; any exception is only reported through
	 * ErrorLogger.
	 */
	public CategoriaProduto() {
		try {
			setModuloAcesso(getModuloAcesso());
			setModuloEdita(Long.parseLong("0105300101"));
			setModuloApaga(Long.parseLong("0105300102"));
			setModuloInsere(Long.parseLong("0105300103"));
			jbInit();
			controlaCampos();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Taxa");
		}
	}




	/**
	 * Builds a two-row label/field grid and places it at BorderLayout.NORTH, so the form keeps its
	 * preferred height at the top of painelCentral.
	 */
	private void jbInit() {
		painelCentral.setLayout(new BorderLayout());
		setLabelDescricao("Cadastro de categorias de produto");
		setLabelFormulario("Cadastro de categorias de produto");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_categoriaproduto.jpg"));
		GridBagConstraints cons = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets(0, 1, 0, 1);
		panel.add(labelCodigo, cons);
		cons.gridx++;
		txtCodigo.setPreferredSize(new Dimension(70, 20));
		txtCodigo.setMinimumSize(new Dimension(70, 20));
		// The code field is never enabled again; codes come from the sequence or from a search.
		txtCodigo.setEnabled(false);
		panel.add(txtCodigo, cons);
		cons.gridy++;
		cons.gridx = 0;
		panel.add(labelDescricao, cons);
		cons.gridx++;
		txtDescricao.setPreferredSize(new Dimension(400, 20));
		txtDescricao.setMinimumSize(new Dimension(400, 20));
		cons.fill = GridBagConstraints.NONE;
		// Only the description column has a non-zero weightx, so it takes all extra horizontal
		// space.
		cons.weightx = 1.0;
		panel.add(txtDescricao, cons);
		painelCentral.add(panel, BorderLayout.NORTH);
	}




	protected void controlaCampos() {
		// Enabled only while creating (status 2) or editing (status 3).
		txtDescricao.setEnabled(habilitaDesabilitaCampo());
	}




	protected void limparCampos() {
		txtCodigo.clear();
		txtDescricao.clear();
	}




	/**
	 * Status 2 takes a new code from the table's sequence; any other status reuses the code loaded
	 * by pesquisar. The code must be numeric, because it is also passed through Integer.parseInt;
	 * otherwise the catch shows the error and rolls back. Fields are cleared and status returns to
	 * 1 whether or not the write succeeded.
	 */
	public void salvar() {
		if (validaCampos()) {
			Statement statement = Conexao.getStatementTratandoShutdown();
			try {
				String codigo;
				if (getStatus() == 2) {
					codigo = DBUtil.getSequencia(statement, "categoriaprodutoalimentos", true);
				} else {
					codigo = txtCodigo.getText();
				}
				StringBuilder sb = new StringBuilder();
				// Status 2 selects mode 0, every other status selects mode 2.
				SalvaDados salvar = new SalvaDados("categoriaprodutoalimentos", (getStatus() == 2 ? 0 : 2));
				salvar.setAdicionarAspasSimplesString(false);
				salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				salvar.adicionaCampo("cpl_codigo", 2, false, true, codigo);
				salvar.adicionaCampo("cpl_descricao", 0, false, false, txtDescricao.getTextDBEscape());
				DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaCategoriaProdutoAlimentos(), "categoriaprodutoalimentos", Integer
						.parseInt(codigo));
				retornoParaPesquisa = codigo;
				Conexao.arquivaSQL();
			} catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel gravar dados.\n" + e.getMessage(), e.getStackTrace());
                try {
					Conexao.anulaSQL();
				} catch (Exception e1) {
				}
			}
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}




	public boolean validaCampos() {
		if (Funcoes.textoVazio(txtDescricao.getText())) {
			Funcoes.mensagem(this, "Informe a descri\u00e7\u00e3o.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtDescricao);
			return false;
		}
		return true;
	}




	public String getCampoRetornoParaPesquisa() {
		return "cpl_codigo";
	}




	public static long getModuloAcesso() {
		return Long.valueOf("0105300100");
	}




	private boolean habilitaDesabilitaCampo() {
		return (getStatus() == 3) || (getStatus() == 2);
	}




	public void excluir() {
		limparCampos();
		// Deletion runs only if a record was picked and the user answers YES.
		if (pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setStatus(1);
			controlaCampos();
			try {
				Statement statement = Conexao.getStatement();
				// With a null statement nothing is written and no message is shown.
				if (statement != null) {
					SalvaDados salvar = new SalvaDados("categoriaprodutoalimentos", SalvaDados.DELETE);
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("cpl_codigo", 2, false, true, txtCodigo.getText());
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", Variaveis.filialPadrao);
					Conexao.arquivaSQL();
				}
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Categoria de Produto");
			}
		}
		limparCampos();
	}




	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}




	/**
	 * Returns false when the search is closed without a choice. A chosen row must carry both
	 * cpl_codigo and cpl_descricao. Focus moves to the code field either way.
	 */
	private boolean pesquisar() {
		Hashtable resultado = Pesquisas.categoriaDeProduto(getTopLevelAncestor(), false);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodigo.setText(resultado.get("cpl_codigo").toString());
			txtDescricao.setText(resultado.get("cpl_descricao").toString());
			txtDescricao.setHorizontalAlignment(TTextField.LEFT);
			txtDescricao.updateUI();
		}
		txtCodigo.requestFocus();
		return retorno;
	}




	public void cancelar() {
		if (Funcoes.mensagem(this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}




	public void editar() {
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}




	/**
	 * Idle closes immediately.
	 */
	public void fechar() {
		// Closes at once only when idle; in status 2 or 3 it closes only if the dialog returns
		// YES_OPTION.
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}




	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtDescricao.grabFocus();
	}




}
