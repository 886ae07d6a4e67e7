/*
 * Shows, in a modal dialog with only a close button, the quotation history of one material, one
 * row per supplier with quotation date-time and unit value. Both constructors fill the table model
 * from the database first and then build the layout, so the rows are already there when the dialog
 * appears. novaInstancia picks the constructor that matches the kind of parent container.
 */
package evtevex.laboratorio.estoque.cotacao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Classe de visualização do histórico de cotação do material.
 */
class JanelaHistoricoCotacao extends AbstractDialogoOKCancelar {

	/**
	 * The column order must match the order of the values passed to addLine in carregaDados:
	 * supplier, date, value.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Fornecedor", "Data", "Valor"});
	private JTable tabela = new JTable(modelo);
	
	/**
	 * Cria uma instancia da classe.
	 * @param pai
	 * @param material
	 * @param descricao
	 * @param cotacaoAtual
	 * @return a classe instanciada.
	 */
	public static JanelaHistoricoCotacao novaInstancia(Container pai, String material, String descricao, String cotacaoAtual) {
		// A parent that is neither a Dialog nor a Frame, such as a plain JPanel, gives null, so
		// callers must check the result.
		if (pai instanceof Dialog) {
			return new JanelaHistoricoCotacao((Dialog)pai, material, descricao, cotacaoAtual);
		}
		else if (pai instanceof Frame) {
			return new JanelaHistoricoCotacao((Frame)pai, material, descricao, cotacaoAtual);
		}
		else {
			return null;
		}
	}
	
	public JanelaHistoricoCotacao(Dialog pai, String codigoMaterial, String descricaoMaterial, String cotacaoAtual) {
		super(pai, "Histórico de cotação de "+descricaoMaterial);
		// Loading runs before montaTela, and the table is bound to the same model field, so the
		// rows show up without further refresh.
		carregaDados(codigoMaterial, cotacaoAtual);
		montaTela();
	}
	
	public JanelaHistoricoCotacao(Frame pai, String codigoMaterial, String descricaoMaterial, String cotacaoAtual) {
		super(pai, "Histórico de cotação "+descricaoMaterial);
		carregaDados(codigoMaterial, cotacaoAtual);
		montaTela();
	}
	
	private void montaTela() {
		this.setModal(true);
		this.setSize(750, 350);
		this.setResizable(false);
		
		JPanel panelCentral = this.getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1;
		c.weighty = 1;
		panelCentral.add( new JScrollPane(tabela) , c);
		modelo.setColumnSize( new int[] {0, 130, 100}, tabela);
		
		// The dialog only displays data, so Cancel is hidden and OK, renamed Fechar, is the single
		// way out through the base dialog's OK action.
		buttonCancelar.setVisible(false);
		buttonOK.setText("Fechar");
		buttonOK.setMnemonic('F');
		
		ScreenUtil.centralizar(this);
	}
	
	/**
	 * (re)carrega os dados do material indicado pelo <code>codigoMaterial</code> suprimindo as cotações relativas a cotação <code>cotacaoAtual</code>.
	 * @param codigoMaterial o material usada como referencia para buscar as cotações
	 * @param cotacaoAtual a cotação a ser ignorada
	 */
	private void carregaDados(String codigoMaterial, String cotacaoAtual) {
		// The statement is taken before the try block so the finally block can release it even
		// when the query fails.
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select c.ent_fantasia, a.cme_valorunitario, b.cot_datahora ");
		buf.append(" from cotacaomaterialentidade a ");
		// Left joins keep every quotation-material row even when no matching quotation or supplier
		// exists; in that case ent_fantasia and cot_datahora come back null.
		buf.append(" left join cotacao b on a.fil_codigo = b.fil_codigo and a.cot_codigo = b.cot_codigo ");
		buf.append(" left join entidade c on b.fil_codigo = c.fil_codigo and a.ent_codigo = c.ent_codigo ");
		// Both codes are appended without quotes, so the SQL reads them as numeric literals; rows
		// of the quotation cotacaoAtual are left out.
		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and a.mat_codigo = ").append(codigoMaterial);
		buf.append("   and a.cot_codigo <> ").append(cotacaoAtual);
		// Oldest quotation first; rows from the same quotation are ordered by supplier name.
		buf.append(" order by b.cot_datahora, c.ent_fantasia ");
		
		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			while( rs.next() ) {
				// The date keeps seconds and the unit value is formatted with two decimals.
				modelo.addLine( new String []{ rs.getString("ent_fantasia"), 
					Funcoes.formataData("dd/MM/yyyy HH:mm:ss", rs.getTimestamp("cot_datahora")),
					Funcoes.formataDecimal(rs.getDouble("cme_valorunitario"), 2) });
			}
		} catch( Exception e ) {
			// On failure the error is shown with no parent window, and the table keeps any rows
			// added before the exception.
			ErrorLogger.mostraMensagem( null, e.getMessage(), e.getStackTrace(), "FinalizarCotacao (1308)");
		} finally {
			Conexao.fecharStatement(st);
		}
	}
}
