/*
 * Builds and prints an inventory report of stock entries that are tied to stock conference
 * records. The constructor registers filters for branch, material, stock cell, material type, date
 * range and ordering, and assembles `camposRelatorio`, the list of report column names. That list
 * is shared state: `imprimirPressionado` uses it both as the SQL aliases it reads back and as the
 * columns of the grid model, so the constructor must run first. On print, the code builds a query
 * from the chosen filters and copies each row into a `ModeloGridTable`. It then loads an XML
 * layout from `relatoriosistema` by the access module code and hands the model and filter texts to
 * a `Gerador`, which shows a preview inside `panelCentro`.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter handling and the print button come from `FrmRelPadrao`; the frame registers itself as its
 * own report listener so that pressing print reaches `imprimirPressionado`.
 */
public class RelatorioInventario extends FrmRelPadrao {

    /**
     * These keys both register and read the filters, and they are reused as keys in the parameter
     * map given to the report, so the layout sees each filter under the same name.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_CELULA = "filtroCelula";
    private static final String FILTRO_MATERIAL = "filtroMaterial";
    private static final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_ORDENACAO = "filtroOrdenacao";
    /**
     * The two ordering arrays are paired by index: combo index 0 ("Código") sorts by
     * `mat.mat_codigo`, and index 1 ("Descrição") sorts by `mat.mat_descricao`. A new option has
     * to be added to both arrays at the same position, or the sort uses the wrong column or
     * indexes past the end.
     */
    private static final String[] camposOrdenacao = {"Código", "Descrição"};
    private static final String[] camposOrdenacaoBanco =
        {"mat.mat_codigo", "mat.mat_descricao"};

    /**
     * Every name here must equal an alias in the SELECT, because each row is read with
     * `rs.getObject(name)`. A name without a matching alias makes `getObject` throw, and the catch
     * block reports it.
     */
    private static final String[] camposMaterial =
        {"materialInativo",
         "codigoMaterial",
         "descricaoMaterial",
         "valorUnitarioMaterial",
         "valorUltimaCompraMaterial",
         "dataUltimaCompraMaterial",
         "quantidadeUltimaCompraMaterial",
         "pontoReposicaoMaterial",
         "dataUltimaEntregaMaterial",
         "marcaMaterial",
         "modeloMaterial",
         "reposicaoAutomaticaMaterial",
		   "codigoUsuarioMaterial", 
		   "imobilizadoMaterial", 
		   "solicitarPatrimonioMaterial",
		   "fichaTecnicaMaterial"
    };

    private static final String[] camposUnidadeMedida =
        {"codigoUnidadeMedida",
         "descricaoUnidadeMedida"};

    private static final String[] camposTipoMaterial =
        {"codigoTipoMaterial",
         "descricaoTipoMaterial"};

    private static final String[] camposCelulaEstoque =
        {"codigoCelula",
         "descricaoCelula"};

    /**
     * Entry fields come from the `lanctoestoque` row (alias `a`), while the two balance fields
     * come from `conferenciaestoquematerial` (alias `cma`) as the previous and new quantity of the
     * conference.
     */
    private static final String[] camposLancamento =
        {"quantidadeLancamento",
         "tipoLancamento",
         "codigoLancamento",
         "analiseCritica"};

    private static final String[] camposSaldo =
        {"saldoAnterior",
         "saldoAtual"};

    /**
     * Stays null until the constructor concatenates the groups. Its order fixes the column order
     * of the grid model, and the `CAMPOS_FILIAL` names at its head are read back from the result
     * set like the others, so they must appear among the branch aliases selected in
     * `imprimirPressionado`.
     */
    private String[] camposRelatorio = null;

    public RelatorioInventario() {
        super();

        montaBarraDescricao("Relatório de Inventário",
                            "Inventário de materiais",
                            "relatorios/rel_estoque_almoxarifado_inventario.jpg");

        adicionaRelatorioListener(this);

        // The branch lookup gets an empty fourth argument. The material, cell and type lookups get
        // a `fil_codigo` condition built from `Variaveis.filialPadrao` at the moment the form is
        // constructed.
        adicionaItemFiltro(FILTRO_FILIAL,
                           "Filial",
                           "filiais_postocoleta",
                           "",
                           1,
                           new String[]{"fil_codigo", "fil_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[]{70,0});

        adicionaItemFiltro(FILTRO_MATERIAL,
                           "Material",
                           "material",
                           "fil_codigo = " + evtevex.comum.Variaveis.filialPadrao,
                           1,
                           new String[]{"mat_codigo", "mat_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[]{70,0});

        adicionaItemFiltro(FILTRO_CELULA,
                           "Célula Estoque",
                           "celulaestoque",
                           "fil_codigo = " + evtevex.comum.Variaveis.filialPadrao,
                           1,
                           new String[]{"cel_codigo", "cel_descricao", "cel_inativa", "cel_padrao"},
                           new String[]{"Código", "Descrição", "Inativa?", "Padrão?"},
                           new int[]{60,0,60,60});

        adicionaItemFiltro(FILTRO_TIPO_MATERIAL,
                           "Tipo Material",
                           "tipomaterial",
                           "fil_codigo = " + evtevex.comum.Variaveis.filialPadrao,
                           1,
                           new String[]{"tpm_codigo", "tpm_descricao"},
                           new String[]{"Código", "Descrição"},
                           new int[]{70,0});

        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
        // The initial index 0 makes sorting by code the default.
        adicionaFiltroCombo(FILTRO_ORDENACAO, "Ordem:", camposOrdenacao, 0);

        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());

        // Concatenation order is the final column order: branch fields, material, unit, type,
        // cell, entry and then balance.
        camposRelatorio = ArraysUtil.concatenar(evtevex.laboratorio.relatorios.util.Constantes.CAMPOS_FILIAL, camposMaterial);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposUnidadeMedida);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposTipoMaterial);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCelulaEstoque);

        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposLancamento);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposSaldo);

        setCamposConfigurador(camposRelatorio);
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
    }

    /**
     * Validates the start date and builds the SQL from the filters, binding type and cell codes as
     * parameters. It then fills the grid model and opens the report preview. Every exit path
     * re-enables the print button, except a successful preview, which defers that to the preview's
     * close action.
     */
    @Override
    public void imprimirPressionado() {
        // Only the start date is required; a missing end date leaves the range open on that side.
        if ( getFiltroData(FILTRO_DATA_INICIAL) == null ||
             Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {

            Funcoes.mensagem(this, "É necessário informar uma data inicial.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);

            return;
        }

        // The wait cursor is restored after the finally block, and also on the early return when
        // no rows are found.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // `ps` is prepared on this statement's connection, and `st` is released in the finally
        // block through `Conexao.fecharStatement`.
        Statement st = Conexao.getStatement();
        Statement stAux = null;
        PreparedStatement ps = null;
        // Reads the same cell filter that is read again below for the SQL; this copy only feeds
        // the text parameter given to the report.
        String[] celula = getSelecionadosFiltro(FILTRO_CELULA, 0);
        try {
            StringBuilder buf = new StringBuilder();
            // Holds the values for the `?` placeholders in the order they are appended. Only the
            // type and cell filters add to it, so type codes are bound first and cell codes after
            // them.
            List<String> valores = new ArrayList<String>();
            buf.append(" select mat.fil_codigo ");
            buf.append("       ,mat.mat_codigo as codigoMaterial ");
            buf.append("       ,mat.mat_descricao as descricaoMaterial ");
            buf.append("       ,mat.mat_valorunit as valorUnitarioMaterial ");
            buf.append("       ,mat.mat_valorultcompra as valorUltimaCompraMaterial ");
            buf.append("       ,mat.mat_dataultcompra as dataUltimaCompraMaterial ");
            buf.append("       ,mat.mat_qtdeultcompra as quantidadeUltimaCompraMaterial ");
            buf.append("       ,mat.mat_ptoreposicao as pontoReposicaoMaterial ");
            buf.append("       ,mat.mat_dataultentrega as dataUltimaEntregaMaterial ");
            buf.append("       ,mat.mat_marca as marcaMaterial ");
            buf.append("       ,mat.mat_modelo as modeloMaterial ");
            buf.append("       ,mat.mat_reposicaoautomatica as reposicaoAutomaticaMaterial ");
            buf.append("			 ,mat.usr_codigo as codigoUsuarioMaterial ");
		    buf.append("			 ,mat.mat_imobilizado as imobilizadoMaterial ");
		    buf.append("			 ,mat.mat_solicitarpatrimonio as solicitarPatrimonioMaterial ");
		    buf.append("			 ,mat.mat_fichatecnica as fichaTecnicaMaterial ");
		    buf.append("			 ,mat.mat_inativo  as materialInativo ");

            buf.append("			 ,unm.unm_codigo as codigoUnidadeMedida ");
            buf.append("			 ,unm.unm_descricao as descricaoUnidadeMedida ");
            buf.append("			 ,tpm.tpm_codigo as codigoTipoMaterial ");
            buf.append("			 ,tpm.tpm_descricao as descricaoTipoMaterial ");
            buf.append("			 ,cel.cel_codigo as codigoCelula ");
            buf.append("			 ,cel.cel_descricao as descricaoCelula ");

            buf.append("			 ,a.lce_codigo as codigoLancamento ");
            buf.append("			 ,a.lce_quantidade as quantidadeLancamento ");
            buf.append("			 ,a.lce_tipo as tipoLancamento ");
            buf.append("			 ,a.lce_analisecritica as analiseCritica ");

            buf.append("			 ,cma.cma_quantidadeatual as saldoAnterior ");
            buf.append("			 ,cma.cma_quantidadenova as saldoAtual ");

            // Branch, city and neighbourhood columns come through left joins, so an entry is still
            // listed with null address fields when any of those rows is missing.
            buf.append(" , ");
            buf
                .append(
                    "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // The inner joins keep only entries that are linked to a conference record and whose
            // material, type and cell rows exist. The unit of measure is left joined, so a
            // material without a unit still appears.
            buf.append("  from lanctoestoque a ");
            buf
                .append(
                    "  join conferenciaestoquelanctoestoque cle on a.fil_codigo = cle.fil_codigo and a.lce_codigo = cle.lce_codigo ");
            buf
                .append(
                    "  join conferenciaestoquematerial cma on cle.fil_codigo = cma.fil_codigo and cle.ces_codigo = cma.ces_codigo and a.mat_codigo = cma.mat_codigo ");
            buf
                .append(
                    "  join material mat on a.fil_codigo = mat.fil_codigo and a.mat_codigo = mat.mat_codigo ");
            buf
                .append(
                    "  join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
            buf
            .append(
                "  left join unidademedida unm on mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo ");
            buf
                .append(
                    "  join celulaestoque cel on a.fil_codigo = cel.fil_codigo and a.cel_codigo = cel.cel_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // Keeps entries whose origin type is `'O'` and that have neither a cancellation
            // timestamp nor a cancelling user.
            buf
                .append(
                    " where a.lce_tipoorigem = '")
                .append("O")
                .append("' ");
            buf
                .append(
                    "   and a.lce_datahoracancelamento IS NULL and a.usr_codcancelamento IS NULL ");

//--------------------------------------------------------------------------------------------- FILIAL
            buf.append(" and a.fil_codigo ");
            // With no branch selected, the query falls back to the default branch. Otherwise each
            // code is trimmed and parsed as a number, so selections " 2" and "5" become `in (2,
            // 5)`. A non-numeric code throws `NumberFormatException`, which is reported by the
            // catch block.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null || filiais.length == 0) {
                buf.append(" = ").append(evtevex.comum.Variaveis.filialPadrao);
            }
            else {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(Long.parseLong(filiais[i].trim()));
                    if (i < filiais.length-1) buf.append(", ");
                }
                buf.append(")");
            }

//--------------------------------------------------------------------------------------------- MATERIAL
            String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            // A null selection skips the material condition entirely; selected codes are inlined
            // as parsed numbers, the same way as branches.
            if (material != null) {
                buf.append(" and mat.mat_codigo in (");
                for (int i = 0; i < material.length; i++) {
                    buf.append(Long.parseLong(material[i].trim()));
                    if (i < material.length-1) buf.append(", ");
                }
                buf.append(")");
            }

//--------------------------------------------------------------------------------------------- TIPO MATERIAL
            String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
            // Type codes are not inlined; each one adds a placeholder and is bound later as a
            // string.
            if (tipoMaterial != null) {
                buf.append(" and tpm.tpm_codigo in (");
                for (int i = 0; i < tipoMaterial.length; i++) {
                    buf.append("?");
                    valores.add(tipoMaterial[i]);
                    if (i < tipoMaterial.length-1) buf.append(", ");
                }
                buf.append(")");
            }

//--------------------------------------------------------------------------------------------- CÉLULA ESTOQUE
            String[] celulasEstoque = getSelecionadosFiltro(FILTRO_CELULA, 0);
            if (celulasEstoque != null) {
                buf.append(" and cel.cel_codigo in (");
                for (int i = 0; i < celulasEstoque.length; i++) {
                    buf.append("?");
                    valores.add(celulasEstoque[i]);
                    if (i < celulasEstoque.length-1) buf.append(", ");
                }
                buf.append(")");
            }

//--------------------------------------------------------------------------------------------- DATA INICIAL
            String dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
            // The date is reformatted to `yyyy-MM-dd` and compared with the date part of
            // `lce_datahora`. Because of the cast, both bounds are inclusive, and an entry at any
            // hour of the final day is included.
            if (!Funcoes.textoVazio(dataInicial)) {
                buf.append(" and cast(a.lce_datahora as date) >= '").
                    append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
            }

//--------------------------------------------------------------------------------------------- DATA FINAL
            String dataFinal = getFiltroData(FILTRO_DATA_FINAL);
            if (!Funcoes.textoVazio(dataFinal)) {
                buf.append(" and cast(a.lce_datahora as date) <= '").
                    append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
            }

//--------------------------------------------------------------------------------------------- ORDENACAO
            buf.append(" order by a.fil_codigo, ");
            buf.append(
                camposOrdenacaoBanco[
                    getFiltroComboIndice(FILTRO_ORDENACAO)]);

//--------------------------------------------------------------------------------------------- MONTA RELATÓRIO

            ps = st.getConnection().prepareStatement(buf.toString());
            // JDBC parameters are 1-based, so `valores` index 0 binds to parameter 1.
            for (int i = 0; i < valores.size(); i++) {
                ps.setString(i + 1, valores.get(i));
            }
            ResultSet rs = ps.executeQuery();
            // An empty result goes straight to the "no data" message in the else branch.
            if (rs.next()) {
                // `findColumn` maps each name to its model index, so every value lands in the
                // column of the same name whatever order the model uses.
                ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
                do {
                    Object[] linha = new Object[camposRelatorio.length];

                    for (int i = 0; i < camposRelatorio.length; i++) {
                        linha[modelo.findColumn(camposRelatorio[i])] =
                            rs.getObject(camposRelatorio[i]);
                    }
                    modelo.addLine(linha);
                } while (rs.next());

                if (modelo.getRowCount() == 0) {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }

                // The builder is reused to look up the layout whose `rel_codigo` equals this
                // form's access module code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs.close();
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The printer name comes from the local parameter `impressoraRelatorio`; the
                    // preview is embedded in `panelCentro` at zoom 1.0 instead of printing
                    // directly.
                    Gerador gerador =
                        new Gerador(
                            ParametrosLocais.getParametro(
                                "impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    // Closing the preview clears the panel and re-enables print; after a
                    // successful preview, this is the only place the button comes back on.
                    gerador.setAcaoFechar(
                        new Runnable() {
                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoImprimir(true);
                            }
                        });

                    // These parameters are display texts for the report: the ordering label and
                    // the dates exactly as the user entered them.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_ORDENACAO, getFiltroCombo(FILTRO_ORDENACAO));
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    
                    // Each filter's raw selections are joined with ", ", without the trimming used
                    // in the SQL. A null selection leaves an empty string under that key.
                    buf.delete(0, buf.length());
                    if (filiais != null) {
	                    for (int i = 0; i < filiais.length; i++) {
		                    buf.append(filiais[i]);
	                        if (i < filiais.length-1) buf.append(", ");
	                    }                    
                    }
                    parametros.put(FILTRO_FILIAL, buf.toString());
                    
                    buf.delete(0, buf.length());
                    if (material != null) {
	                    for (int i = 0; i < material.length; i++) {
		                    buf.append(material[i]);
	                        if (i < material.length - 1) buf.append(", ");
	                    }                    
                    }
                    parametros.put(FILTRO_MATERIAL, buf.toString());
                    
                    buf.delete(0, buf.length());
                    if (celula != null) {
	                    for (int i = 0; i < celula.length; i++) {
		                    buf.append(celula[i]);
	                        if (i < celula.length - 1) buf.append(", ");
	                    }                    
                    }
                    parametros.put(FILTRO_CELULA, buf.toString());
                    
                    buf.delete(0, buf.length());
                    if (tipoMaterial != null) {
	                    for (int i = 0; i < tipoMaterial.length; i++) {
		                    buf.append(tipoMaterial[i]);
	                        if (i < tipoMaterial.length - 1) buf.append(", ");
	                    }                    
                    }
                    parametros.put(FILTRO_TIPO_MATERIAL, buf.toString());

                    // Decimal places and rounding come from the exam price settings in
                    // `ParametrosGerais`.
                    Relatorio rel =
                        new Relatorio(modelo,
                                      parametros,
                                      ParametrosGerais.getCasasPrecoExame(),
                                      ParametrosGerais.getArredondamentoPrecoExame());
                    // The layout XML read from `relatoriosistema` configures how the model and
                    // parameters are rendered.
                    rel.setConfiguracao(rs.getString("rel_xml"));
                    gerador.executar(rel);
                    // Revalidation makes `panelCentro` lay out the preview that the generator just
                    // added to it.
                    panelCentro.revalidate();
                }
            }
            else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

        }
        catch (Exception ex) {
            // Any failure, whether SQL, number parsing or report generation, is shown with its
            // stack trace, and print is re-enabled so the user can retry.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        finally {
            // A failure while closing `ps` is swallowed so that `Conexao.fecharStatement(st)`
            // still runs.
            if (ps != null) {
                try {
                    ps.close();
                }
                catch (SQLException e) {
                    // ignorado
                }
            }
            Conexao.fecharStatement(st);
        }

        // Reached after both success and a caught exception, so the wait cursor is always cleared
        // on those paths.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Retorna o código do módulo de acesso deste formulário.
     *
     * @return long
     */
    public static long getModuloAcesso() {
        // Used by the constructor and as the `rel_codigo` for the layout lookup. `parseLong` drops
        // the leading zero, so the SQL compares against 801001500.
        return Long.parseLong("0801001500");
    }

    /**
     * Retorna o código do módulo de configuração deste formulário.
     *
     * @return long
     */
    public static long getModuloConfigurar() {
        // Passed to `setModuloConfigurar` in the constructor; it is parsed the same way, so the
        // leading zero is dropped as well.
        return Long.parseLong("0801001501");
    }
}
