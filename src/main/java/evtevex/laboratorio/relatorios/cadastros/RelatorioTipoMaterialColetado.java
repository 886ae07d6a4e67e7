/*
 * Produces a printable list of tipomaterialcoleta rows for the user's default branch, with each
 * row's uncertainty value and its branch, city and neighbourhood columns. An ordering combo is the
 * only filter. imprimirPressionado queries the rows, copies them into a ModeloGridTable shaped by
 * campos, then loads the layout from relatoriosistema under getModuloAcesso and previews it at
 * half zoom through Gerador in panelCentro. Printing is re-enabled when the preview closes, or
 * immediately on no data, no layout, or an error.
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

public class RelatorioTipoMaterialColetado extends FrmRelPadrao implements ImprimirRelatorioListener{

	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String[] ordem = new String[]{"Código", "Descrição"};
	/**
	 * This parses the same digits as getModuloAcesso, so access and configuration use one code.
	 */
	private final long ACESSO_CONFIGURAR       = Long.parseLong("0811901600");
	
	/**
	 * Names must equal the select aliases, because each row is read by column label in this order.
	 */
	protected final static String[] campos = ArraysUtil.concatenar(
			Constantes.CAMPOS_FILIAL,
			new String[]{"codigoTipoMaterialColetado", "descricaoTipoMaterialColetado", "incertezaTipoMaterialColetado"});

	public RelatorioTipoMaterialColetado(){
		setName("RelatorioTipoMaterialColetado");
		montaBarraDescricao("Relatório de tipos de materiais coletados", "Listagem dos tipos de materiais coletados cadastrados", "relatorios/rel_tipo_mat_coleta.jpg");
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
			// One statement runs both the data query and the layout query.
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder("SELECT a.tmc_codigo as codigoTipoMaterialColetado, ");
			// tmc_valorincerteza is read under the alias incertezaTipoMaterialColetado, which
			// campos expects.
			buf.append("a.tmc_descricao as descricaoTipoMaterialColetado, a.tmc_valorincerteza as incertezaTipoMaterialColetado, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
					+ "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
					+ "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("FROM tipomaterialcoleta a ");
			// Left joins keep a material row whose branch, city or neighbourhood is missing; those
			// columns come back null.
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
					+ "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
					+ "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			// Only rows of Variaveis.filialPadrao are selected.
			buf.append("WHERE a.fil_codigo = ").append(Variaveis.filialPadrao).append(" order by ");
			// The selected text is compared with ordem[1], so renaming that label keeps the
			// description sort working.
			if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])){
				buf.append("a.tmc_descricao");
			}else{
				buf.append("a.tmc_codigo");
			}
			ResultSet rs = Conexao.executeQuery(st,buf.toString());
			// next() checks for rows and positions on the first one, which the do-while reads
			// before moving on.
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
				rs = Conexao.executeQuery(st, buf.toString());
				if(rs.next()){
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview clears the panel and turns printing back on.
					gerador.setAcaoFechar(new Runnable(){
						public void run(){
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					Map<String, Object> var = new HashMap<String, Object>();
					// Only the ordering label reaches the layout as a variable.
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
			// rs is the data result when the list was empty, and the layout result otherwise.
			rs.close();
			Conexao.fecharStatement(st);
		}catch(Exception ex){
			// An error in the queries or the rendering is shown, and printing is re-enabled.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Serves as the access code and as rel_codigo when the layout is fetched.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0811901600");
	}

}
