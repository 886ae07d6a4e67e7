/*
 * Builds and previews a listing of medicines registered for the default branch, with the same flow
 * as the collected-materials report. The constructor adds the order combo and registers the form
 * as its own print listener. imprimirPressionado selects the medicines together with their branch,
 * city and district columns, then fills a grid model row by row using the campos aliases. It then
 * fetches the layout XML keyed by getModuloAcesso() and passes the layout, the grid model and the
 * chosen order to Gerador for an in-panel preview. The button is enabled again on empty results, a
 * missing layout or an exception, and by the preview's close action after a successful preview.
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

public class RelatorioMedicamentos extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * This key names the combo filter and is also the layout variable holding the selected order
	 * label.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";
	/**
	 * Index 0 ("Código") is the combo default; only "Descrição" changes the sort column.
	 */
	private final String[] ordem = new String[] { "Código", "Descrição" };
	private final long ACESSO_CONFIGURAR = Long.parseLong("0811900121");
	/**
	 * These names must match the SELECT aliases exactly, since each value is fetched by name; the
	 * same array defines the grid columns and the configurator fields.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] { "codigoMedicamento", "descricaoMedicamento", "fabricanteMedicamento", "indicacaoMedicamento", "interacaoMedicamento" });

	public RelatorioMedicamentos() {
		setName("RelatorioMedicamentos");
		montaBarraDescricao("Relatório de medicamentos", "Listagem dos medicamentos cadastrados", "relatorios/rel_medicamento.jpg");
		adicionaRelatorioListener(this);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

		setModuloConfigurar(ACESSO_CONFIGURAR);
		// The access code also serves as rel_codigo when the layout XML is loaded.
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Statement st = Conexao.getStatement();
			final StringBuilder buf = new StringBuilder("select a.mto_codigo as codigoMedicamento, a.mto_descricao as descricaoMedicamento, ");
			buf.append("a.mto_fabricante as fabricanteMedicamento, a.mto_indicacao as indicacaoMedicamento, ");
			buf.append("a.mto_interacao as interacaoMedicamento, ");
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("from medicamentos a ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(Variaveis.filialPadrao);
			buf.append(" order by ");
			// For example, selecting "Descrição" appends a.mto_descricao to the ORDER BY; any
			// other value appends a.mto_codigo.
			if (this.getFiltroCombo(this.FILTRO_ORDEM).equals(this.ordem[1])) {
				buf.append("a.mto_descricao");
			} else {
				buf.append("a.mto_codigo");
			}

			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// The do-while keeps the row already reached by this next() call, so no row is
			// skipped.
			if (rs.next()) {
				final ModeloGridTable modelo = new ModeloGridTable(RelatorioMedicamentos.campos);
				final String[] campos = RelatorioMedicamentos.campos;
				do {
					final Object[] o = new Object[campos.length];
					for (int i = 0; i < o.length; i++) {
						o[i] = rs.getObject(campos[i]);
					}
					modelo.addLine(o);
				} while (rs.next());
				// The builder is cleared so it can hold the layout query; executing it on the same
				// Statement replaces the exhausted data ResultSet.
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					// The printer name comes from impressoraRelatorio; preview mode draws the
					// report at half zoom inside panelCentro.
					final Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview clears the panel and enables printing again.
					gerador.setAcaoFechar(new Runnable() {

						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// The layout receives only the chosen order label as a variable, under the
					// FILTRO_ORDEM key.
					final Map<String, Object> var = new HashMap<String, Object>();
					var.put(this.FILTRO_ORDEM, this.getFiltroCombo(this.FILTRO_ORDEM));
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					// When the layout row is missing, nothing is shown and the button comes back
					// silently.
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
		// This runs after success, empty results or a caught exception, so the cursor always
		// returns to its default.
		setCursor(Cursor.getDefaultCursor());
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0811900120");
	}
}
