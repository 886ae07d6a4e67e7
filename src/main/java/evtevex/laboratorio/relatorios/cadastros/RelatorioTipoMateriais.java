/*
 * Produces a printable list of tipomaterial rows for the user's default branch, each with its
 * branch, city and neighbourhood columns. Its only filter is an ordering combo.
 * imprimirPressionado runs the query, copies the rows into a ModeloGridTable shaped by campos,
 * fetches the layout stored in relatoriosistema under getModuloAcesso, and hands both to Gerador
 * for a half-size preview in panelCentro. Printing is re-enabled when the preview closes, or
 * directly when there is no data, no layout, or an error.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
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

public class RelatorioTipoMateriais extends FrmRelPadrao implements ImprimirRelatorioListener{

	/**
	 * The sort is picked by comparing the selected text with "Descrição"; any other label sorts by
	 * code.
	 */
	private final String[] ordem = new String[]{"Código", "Descrição"};
	/**
	 * Configuration module code passed to setModuloConfigurar.
	 */
	private final long ACESSO_CONFIGURAR       = Long.parseLong("0811300101");
	private final String FILTRO_ORDEM = "ordemRelatorio";

	/**
	 * Each name must match a select alias, because rows are read by column label in this order.
	 */
	protected final static String[] campos = ArraysUtil.concatenar(
			Constantes.CAMPOS_FILIAL,
			new String[]{"codigoTipoMaterial", "descricaoTipoMaterial"});

	public RelatorioTipoMateriais(){
		setName("RelatorioTipoMateriais");
		montaBarraDescricao("Relatório de tipo de materiais", "Listagem dos tipos de materiais cadastrados", "relatorios/rel_tipo_material.jpg");
		adicionaRelatorioListener(this);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		setModuloConfigurar(ACESSO_CONFIGURAR);
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	@Override
	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try{
			// The same statement runs both the data query and the layout query.
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder("select a.tpm_codigo as codigoTipoMaterial, a.tpm_descricao as descricaoTipoMaterial, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
					+ "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
					+ "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("from tipomaterial a ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
					+ "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
					+ "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			// Only the default branch is listed, since this form has no branch picker.
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append(" order by ");
			if(getFiltroCombo(FILTRO_ORDEM).equals("Descrição")){
				buf.append("a.tpm_descricao");
			}else{
				buf.append("a.tpm_codigo");
			}
			ResultSet rs = Conexao.executeQuery(st,buf.toString());
			// The first next() tests for data and positions on the first row, which the do-while
			// reads before advancing.
			if (rs.next()){
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do{
					Object[] o = new Object[campos.length];
					for(int i = 0; i < campos.length; i++){
						o[i] = rs.getObject(campos[i]);
					}
					modelo.addLine(o);
				}while(rs.next());
				//Relatorio
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
				// rs now holds the layout result; the close below acts on whichever result rs last
				// referred to.
				rs = Conexao.executeQuery(st, buf.toString());
				if(rs.next()){
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview clears the panel and re-enables printing.
					gerador.setAcaoFechar(new Runnable(){
						public void run(){
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					Map<String, Object> var = new HashMap<String, Object>();
					// Only the ordering label is passed to the layout as a variable.
					var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					gerador.executar(rs.getString("rel_xml"),modelo,var);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			}else{
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			// With no data this closes the data result; otherwise it closes the layout result.
			rs.close();
			Conexao.fecharStatement(st);
		}catch(Exception ex){
			// Any failure during the queries or report generation is shown, and printing is
			// re-enabled.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Used both for access control and as rel_codigo for the layout lookup.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0811300100");
	}

}
