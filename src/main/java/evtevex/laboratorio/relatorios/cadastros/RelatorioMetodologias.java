/*
 * Prints the methodologies registered in the default branch, following the same flow as
 * RelatorioMedicos but with no filters apart from the sort order. The constructor registers the
 * order combo and registers itself as the print listener. imprimirPressionado runs one query
 * joined with the branch data and copies each row into a ModeloGridTable under the names in
 * campos. It then loads the layout XML stored under getModuloAcesso() and opens a Gerador preview
 * in panelCentro.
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

public class RelatorioMetodologias extends FrmRelPadrao implements ImprimirRelatorioListener {

	private final String FILTRO_ORDEM   = "ordemRelatorio";
	/**
	 * Sorts by description only when the selection equals ordem[1]; otherwise it sorts by code.
	 */
	private final String [] ordem = {"Código", "Descrição"};
	private final long ACESSO_CONFIGURAR = Long.parseLong("0811900401");

	/**
	 * Each name must equal a column alias in the query, because rows are read with rs.getObject by
	 * these names.
	 */
	protected static final String [] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
											        "codigoMetodologia",
													"descricaoMetodologia"} );

	public RelatorioMetodologias() {
		this.setName("RelatorioMetodologias");
		montaBarraDescricao("Relatório de metodologias", "Listagem das metodologias cadastradas", "relatorios/rel_metodologia.jpg");

		this.adicionaRelatorioListener(this);

		this.adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:" , ordem, 0);

		this.setModuloConfigurar(ACESSO_CONFIGURAR);
		this.setModuloAcesso(getModuloAcesso());
		this.setCamposConfigurador(campos);
	}

	/**
	 * Only the branch code and a fixed sort column vary, and both are appended as text to a plain
	 * Statement query, so no parameters are bound.
	 */
	public void imprimirPressionado() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder("select a.met_codigo as codigoMetodologia, a.met_descricao as descricaoMetodologia, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		
			buf.append("from metodologia a ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);

			buf.append(" order by ");
			if (this.getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
				buf.append("a.met_descricao");
			else
				buf.append("a.met_codigo");

			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// The first next() tests for data and moves to the first row, hence the do-while loop.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					Object [] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						// Values are copied without conversion.
						o[i] = rs.getObject(campos[i]);
					}
					modelo.addLine(o);
				} while (rs.next());

				buf.delete(0, buf.length());
				// The layout is stored under the same code that getModuloAcesso returns for access
				// control.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(this.panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// When the preview closes, this clears the panel and re-enables the print
					// button.
					gerador.setAcaoFechar(new Runnable() {
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					Map<String,Object> var = new HashMap<String,Object>();
					// The sort label is the only variable passed to the layout.
					var.put("ordemRelatorio", this.getFiltroCombo(FILTRO_ORDEM));
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// No layout row: nothing is shown, and the print button is re-enabled.
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			rs.close();
			Conexao.fecharStatement(st);
		} catch(Exception ex) {
			// Any exception shows its message and re-enables the print button; the cursor is
			// restored below.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Access module code, also used as rel_codigo for the layout lookup. It differs from
	 * ACESSO_CONFIGURAR, which is passed to setModuloConfigurar.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0811900400");
	}

}
