/*
 * Builds and previews a listing of collected materials for the default branch
 * (Variaveis.filialPadrao). The constructor registers the form as its own print listener and adds
 * an order combo. imprimirPressionado runs one query that joins each material row with its branch,
 * city and district data, and copies every row into a grid model whose columns are the campos
 * aliases. It then loads the report layout XML stored under getModuloAcesso() and hands the layout
 * and the grid model to Gerador, which shows an in-panel preview. The print button is enabled
 * again when there is no data, no layout or an error, and by the preview's close action otherwise.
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

public class RelatorioMateriaisColetados extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Serves as the combo filter's key and as the key in the variable map passed to the layout, so
	 * the report reads the chosen order under the same name.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";
	/**
	 * Only the second entry (index 1) makes the query sort by description; any other selection
	 * sorts by code.
	 */
	private final String[] ordem = new String[] { "Código", "Descrição" };
	private final long ACESSO_CONFIGURAR = Long.parseLong("0811900501");
	/**
	 * Branch columns come first, then material columns; each name must equal an alias in the
	 * SELECT, because rows are read by column name with getObject.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "codigoMaterialColetado", "descricaoMaterialColetado", "solicitarMaterialMaterialColetado", "abreviaturaMaterialColetado" });

	public RelatorioMateriaisColetados() {
		setName("RelatorioMateriaisColetados");
		montaBarraDescricao("Relatório de materiais coletados", "Listagem dos materiais coletados cadastrados", "relatorios/rel_mat_coleta.jpg");
		adicionaRelatorioListener(this);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

		setModuloConfigurar(ACESSO_CONFIGURAR);
		// The same static value also selects the layout row in relatoriosistema when printing.
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Statement st = Conexao.getStatement();
			final StringBuilder buf = new StringBuilder("select a.mco_codigo as codigoMaterialColetado, ");
			buf.append("a.mco_descricao as descricaoMaterialColetado, a.mco_solicitarmat as ");
			buf.append("solicitarMaterialMaterialColetado, a.mco_abreviatura as ");
			buf.append("abreviaturaMaterialColetado, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("from materialcoleta a ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" order by ");
			// The combo's selected text is compared with ordem[1]: choosing "Descrição" yields
			// "order by a.mco_descricao", while "Código" yields "order by a.mco_codigo".
			if (this.getFiltroCombo(this.FILTRO_ORDEM).equals(this.ordem[1])) {
				buf.append("a.mco_descricao");
			} else {
				buf.append("a.mco_codigo");
			}

			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// The first next() both tests for rows and moves to the first one, so the do-while
			// reads that row before advancing again.
			if (rs.next()) {
				final ModeloGridTable modelo = new ModeloGridTable(RelatorioMateriaisColetados.campos);
				final String[] campos = RelatorioMateriaisColetados.campos;
				do {
					final Object[] o = new Object[campos.length];
					for (int i = 0; i < o.length; i++) {
						o[i] = rs.getObject(campos[i]);
					}
					modelo.addLine(o);
				} while (rs.next());
				// The builder and the Statement are reused for the layout query; by JDBC rules a
				// new execute closes the previous ResultSet, which has already been read to the
				// end.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					// The printer comes from the local parameter impressoraRelatorio; with preview
					// on at 0.5 zoom, the report renders inside panelCentro instead of printing
					// directly.
					final Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Runs when the preview is closed: it empties the panel and enables the print
					// button for another run.
					gerador.setAcaoFechar(new Runnable() {

						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					final Map<String, Object> var = new HashMap<String, Object>();
					var.put(this.FILTRO_ORDEM, this.getFiltroCombo(this.FILTRO_ORDEM));
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// No layout is stored for this report code, so nothing is shown and only the
					// button comes back.
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				this.habilitaBotaoImprimir(true);
			}
			rs.close();
			Conexao.fecharStatement(st);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		// Runs after either branch or a caught exception, so the wait cursor set at the start is
		// undone.
		setCursor(Cursor.getDefaultCursor());
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0811900500");
	}
}
