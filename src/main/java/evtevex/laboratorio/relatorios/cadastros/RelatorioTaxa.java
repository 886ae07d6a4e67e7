/*
 * Produces a printable list of the rows in taxa for one or more branches, each row carrying its
 * branch, city and neighbourhood columns. The constructor registers the form as its own print
 * listener and sets up a branch picker and an ordering combo. When print is pressed,
 * imprimirPressionado runs the query, copies the rows into a ModeloGridTable shaped by campos,
 * loads the layout stored in relatoriosistema under getModuloAcesso, and previews it with Gerador
 * in panelCentro. The print button is re-enabled when the preview closes, or straight away if
 * there is no data, no layout, or an error.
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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioTaxa extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Filter keys in the base form; the same strings name the variables handed to the report
	 * layout.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_FILIAL = "filtroFilial";

	/**
	 * Combo labels. Their position, not their text, is what getCampoOrdernar turns into a sort
	 * column.
	 */
	private final String[] ordem = new String[] { "Código", "Descrição", "Valor" };
	/**
	 * Branch columns followed by the tax fields. Each name is read from the ResultSet by column
	 * label, so it must equal an alias in the select. The array also sizes each row and is given
	 * to the configurator.
	 */
	protected final static String[] campos = ArraysUtil.concatenar(
			Constantes.CAMPOS_FILIAL,
			new String[] { "codigo", "descricao", "valor" });

	public RelatorioTaxa() {
		this.setName("RelatorioTaxa");
		montaBarraDescricao("Relatório de Taxas", "Listagem de taxas cobradas", "relatorios/rel_taxa.jpg");
		adicionaRelatorioListener(this);
		// imprimirPressionado reads column 0 of the selected rows, which is fil_codigo.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem", ordem, 0);
		setModuloAcesso(getModuloAcesso());
		setModuloConfigurar(getModuloConfigurar());
		setCamposConfigurador(campos);
	}

	@Override
	public void imprimirPressionado() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// One statement serves both the data query and the layout query, and is closed in finally.
		Statement statement = Conexao.getStatement();
		ResultSet resultSetDados = null;

		boolean existeDados = false;
		ModeloGridTable modelo = new ModeloGridTable(campos);

		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" select a.tax_valor as valor , a.tax_codigo as codigo, a.tax_descricao as descricao, ");
			sql.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
					+ "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
					+ "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			sql.append(" from taxa a ");
			// Left joins keep a tax row even when its branch, city or neighbourhood is missing;
			// those columns then come back null.
			sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
					+ "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
					+ "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

			// A null selection falls back to the user's default branch alone.
			String[] filiais = this.getSelecionadosFiltro(FILTRO_FILIAL, 0);
			if (filiais == null) {
				filiais = new String[] { Variaveis.filialPadrao };
			}
			sql.append(" where a.fil_codigo in (");
			// Codes are joined unquoted with ", ", so {"1","3"} becomes "in (1, 3)".
			for (int i = 0; i < filiais.length; i++) {
				sql.append(filiais[i]);
				if (i < filiais.length - 1) {
					sql.append(", ");
				}
			}
			sql.append(") ");

			// Rows are grouped by branch first, then by the chosen alias; combo index 1 gives
			// "order by a.fil_codigo, descricao".
			sql.append(" order by a.fil_codigo, ").append(getCampoOrdernar(this.getFiltroComboIndice(FILTRO_ORDEM)));

			resultSetDados = Conexao.executeQuery(statement, sql.toString());
			// This first next() both checks for data and moves to the first row, which the
			// do-while reads before advancing.
			existeDados = resultSetDados.next();

			//preenchendo o modelo
			if (existeDados) {
				do {
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++)
						o[i] = resultSetDados.getObject(campos[i]);
					modelo.addLine(o);
				} while (resultSetDados.next());
			}

			if (existeDados) {

				// Every row was already copied into modelo, which matters because a new query on
				// the same JDBC Statement closes its previous ResultSet.
				sql.delete(0, sql.length());
				sql.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
				ResultSet resultSetRelatorio = Conexao.executeQuery(statement, sql.toString());
				if (resultSetRelatorio.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1f);
					// Closing the preview clears the panel and re-enables printing.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					Map<String, Object> var = new HashMap<String, Object>();
					var.put(FILTRO_ORDEM, this.getFiltroCombo(FILTRO_ORDEM).toString());
					// The raw selection goes to the layout, so it can be null even though the
					// query fell back to the default branch.
					var.put(FILTRO_FILIAL, this.getSelecionadosFiltro(FILTRO_FILIAL, 0));
					gerador.executar(resultSetRelatorio.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
					resultSetRelatorio.close();

				} else {
					Funcoes.mensagem(this, "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
				}

			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}

		} catch (Exception e) {
			// A failure anywhere in querying or rendering shows the error and re-enables printing.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			// This runs on every path; a failure while closing the data result set is only
			// printed.
			Conexao.fecharStatement(statement);
			try {
				if (resultSetDados != null)
					resultSetDados.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Maps the combo index to a select alias: 0 to codigo, 1 to descricao, 2 to valor; any other
	 * index yields null.
	 */
	private String getCampoOrdernar(int filtroComboIndice) {
		if (filtroComboIndice == 0)
			return "codigo";
		if (filtroComboIndice == 1)
			return "descricao";
		if (filtroComboIndice == 2)
			return "valor";
		return null;
	}

    /**
     * Long.parseLong drops the leading zero, giving 812500901.
     */
    public static long getModuloConfigurar() {
    	return Long.parseLong("0812500901");
    }

    /**
     * Used both as the access code and as rel_codigo when looking up the layout.
     */
    public static long getModuloAcesso(){
		return Long.parseLong("0812500900");
	}

}
