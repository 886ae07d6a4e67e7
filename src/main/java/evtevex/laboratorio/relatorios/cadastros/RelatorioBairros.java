/*
 * Lists the neighbourhoods (bairro rows) of the session's default branch as a printable report,
 * sorted by code or name according to a combo filter. The constructor builds the filter bar and
 * registers the instance as its print listener. When printing, imprimirPressionado reads every
 * matching row into a ModeloGridTable using the aliases named in campos. It then fetches the
 * report XML whose rel_codigo is getModuloAcesso() and lets a Gerador render a preview into
 * panelCentro. Every failure or empty path re-enables the print button at once, while a successful
 * preview defers that to its close action.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class RelatorioBairros extends FrmRelPadrao implements ImprimirRelatorioListener
{
	/**
	 * Labels shown in the order combo; only "Nome" is tested by name, so the other entry acts as
	 * the fallback.
	 */
	private final String[] ordem = {"Código","Nome" };
	private final long ACESSO_CONFIGURAR = Long.parseLong("0810300001");
	private final String FILTRO_ORDEM = "ordemRelatorio";

	/**
	 * Grid column names: the shared branch columns plus the two neighbourhood columns, in that
	 * order. Each must exist as a SELECT alias, since values are fetched with getObject by column
	 * label.
	 */
	protected static final String[] campos = 
		ArraysUtil.concatenar(
				evtevex.laboratorio.relatorios.util.Constantes.CAMPOS_FILIAL,
				new String[] { "codigoBairro","descricaoBairro" });
	
	public RelatorioBairros()
	{
		setName("RelatorioBairros");
		montaBarraDescricao("Relatório de bairros","Listagem dos bairros cadastrados","relatorios/rel_bairro.jpg");
		adicionaRelatorioListener(this);
		// Index 0 makes "Código" the initial order.
		adicionaFiltroCombo(FILTRO_ORDEM,"Ordem:",this.ordem,0);		
		setModuloConfigurar(ACESSO_CONFIGURAR);
		setModuloAcesso(getModuloAcesso());
		
		setCamposConfigurador(campos);
	}	

	/**
	 * The cursor switches to wait before the queries and returns to default after the try/catch on
	 * both outcomes.
	 */
	@Override
	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder("select a.bai_codigo as codigoBairro, a.bai_descricao as descricaoBairro, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			// The bairro table appears twice: alias a is the listed neighbourhoods, and
			// bairrofilial, joined below, is only the branch's own neighbourhood for the header.
			buf.append("from bairro a ");			
			// Left joins keep each neighbourhood row even when the branch, its city or its
			// neighbourhood is absent; those header columns are then null.
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo = " + Variaveis.filialPadrao);
			// The leading space separates the clause from the branch number that ends the where
			// condition.
			buf.append(" order by ");
			// "Nome" sorts by description; any other selection sorts by a.bai_codigo.
			if(getFiltroCombo(this.FILTRO_ORDEM).equals("Nome")) {
				buf.append("a.bai_descricao");
			}
			else
				buf.append("a.bai_codigo");
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			// An empty result shows a warning and re-enables printing without loading a layout.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do{
					Object[] o = new Object[campos.length];
					for(int i= 0;i< campos.length;i++)
						o[i] = rs.getObject(campos[i]);

					modelo.addLine(o);
				}while(rs.next());

				// The buffer is cleared and refilled so the same statement can load the stored
				// layout XML for this screen's access code.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(this.getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());

				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(this.panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Runs when the preview is closed: clears the panel and lets the user print
					// again.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					// The selected order label is handed to the layout under the filter's key.
					Map<String, Object> var = new HashMap<String, Object>();
					var.put(this.FILTRO_ORDEM, getFiltroCombo(this.FILTRO_ORDEM));					
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			}
			else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
				habilitaBotaoImprimir(true);
			}
			rs.close();

			Conexao.fecharStatement(st);
		} 
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}

		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Used both as the access module set in the constructor and as rel_codigo in the layout
	 * lookup.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0810300000");
	}
	
}
