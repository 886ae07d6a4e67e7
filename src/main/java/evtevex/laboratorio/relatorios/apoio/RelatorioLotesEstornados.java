/*
 * Builds a report screen that lists lots sent to support laboratories where the lot, or a
 * requisition inside it, was later reversed. The constructor registers the filters and makes the
 * screen its own print listener. When print is pressed, imprimirPressionado validates the filters
 * and builds one SQL query from getWhere and getOrderBy. It copies the rows into a ModeloGridTable
 * by column alias, loads the report layout XML from relatoriosistema using getModuloAcesso, and
 * hands layout, rows and filter values to Gerador for preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.apoio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Relatório de Lotes estornados.
 *
 */
public class RelatorioLotesEstornados extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys identify each filter in the base screen and are reused as keys in the variable
     * map handed to Gerador.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_LAB_APOIO = "filtroLabApoio";
    private final String FILTRO_DATA_COLETA = "filtroDataColeta";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Index 0 ("Lote") makes getWhere filter on the lot date and time; any other choice filters on
     * the requisition date.
     */
    private final String[] tipoDatas = new String[]{"Lote", "Requisição"};
    /**
     * Positions matter: getOrderBy maps indexes 0 to 3 of this array to its ORDER BY clauses, so
     * reordering entries changes the sorting.
     */
    private final String[] ordem = new String[]{"Código", "Data+Hora Lote", "Data+Hora Estorno", "Laboratório"};

    /**
     * Campos do ModeloGridTable.
     */
    private static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"codigoLoteLabApoio",
                         "dataLoteLabApoio",
                         "dataHoraEstornoLote",
                         "usuarioEstornoLote",
                         "codigoFilialLote",
                         "codigoLabExterno",
                         "descricaoLabExterno",
                         "protocoloLabExterno",
                         "codigoRequisicao",
                         "dataRequisicao",
                         "horaRequisicao",
                         "dataHoraEstornoRequisicaoLote",
                         "usuarioEstornoRequisicaoLote"});

    public RelatorioLotesEstornados() {
        montaBarraDescricao("Relatório de Lotes estornados",
                "Listagem dos lotes enviados para laboratório de apoio que posteriormente foram estornados",
                "relatorios/rel_lote_estornado.jpg");

        adicionaRelatorioListener(this);

        // Column 0 of each selected row (fil_codigo) is what imprimirPressionado later reads as
        // the branch code.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial",
                "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        // The lab lookup is limited to Variaveis.filialPadrao when the screen is built, not to the
        // branches the user selects later.
        adicionaItemFiltro(FILTRO_LAB_APOIO, "Lab. Apoio",
                "labexterno", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"lae_codigo", "lae_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        // Both combos start at index 0, so the defaults are the lot date and ordering by code.
        adicionaFiltroCombo(FILTRO_DATA_COLETA, "Campo Data:", tipoDatas, 0);
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // campos is the branch columns from Constantes.CAMPOS_FILIAL followed by the lot columns,
        // and the same array names both the grid columns and the result-set aliases read per row.
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // On failed validation the print button is re-enabled so the user can correct the filters
        // and try again.
        if (!validarCampos()) {
            habilitaBotaoImprimir(true);
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        ResultSet rs;
        Statement st = Conexao.getStatement();
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        String[] labapoio = getSelecionadosFiltro(FILTRO_LAB_APOIO, 0);

        // With no branch selected the default branch is used, so the IN list in getWhere is never
        // empty.
        if (Funcoes.objectIsNull(filiais)) {
            filiais = new String[]{Variaveis.filialPadrao};
        }

        // Every alias below must equal an entry of campos, because rows are copied by column name;
        // an alias that matches nothing is simply never read.
        StringBuilder buf = new StringBuilder();
        buf.append("select ");
        buf.append("  lotext.lex_codigo as codigoLoteLabApoio,");
        buf.append("  lotext.lex_datahora as dataLoteLabApoio,");
        buf.append("  lotext.lex_dataestorno as dataHoraEstornoLote,");
        buf.append("  lotext.usr_codestorno as usuarioEstornoLote,");
        buf.append("  lotext.fil_codigo as codigoFilialLote,");
        buf.append("  lae.lae_codigo as codigoLabExterno,");
        buf.append("  lae.lae_descricao as descricaoLabExterno,");
        buf.append("  lae.lae_protocolo as protocoloLabExterno,");
        buf.append("  lotextreq.req_codigo as codigoRequisicao,");
        buf.append("  a.req_data as dataRequisicao,");
        buf.append("  a.req_hora as horaRequisicao,");
        buf.append("  lotextreq.leq_dataestorno as dataHoraEstornoRequisicaoLote,");
        buf.append("  lotextreq.usr_codestorno as usuarioEstornoRequisicaoLote, ");

        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

        // The query starts from requisicao. lotextreq links each requisition to its lot, and the
        // lot and lab joins also match on the requisition's fil_codigo.
        buf.append(" from requisicao a");
        buf.append("  left join loteexternorequisicao lotextreq on a.fil_codigo = lotextreq.fil_codigo and a.req_codigo = lotextreq.req_codigo");
        buf.append("  left join loteexterno lotext on a.fil_codigo = lotext.fil_codigo and lotextreq.lae_codigo = lotext.lae_codigo and lotextreq.lex_codigo = lotext.lex_codigo");
        buf.append("  left join labexterno lae on a.fil_codigo = lae.fil_codigo and lotextreq.lae_codigo = lae.lae_codigo ");

        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

        buf.append(getWhere(filiais, labapoio));

        buf.append(getOrderBy());

        try {

            // The same Statement serves this query and the layout lookup, so this ResultSet is
            // fully consumed into the model before the statement runs again.
            rs = Conexao.executeQuery(st, buf.toString());

            ModeloGridTable modelo = new ModeloGridTable(campos);

            while (rs.next()) {
                Object[] o = new Object[campos.length];
                for (int i = 0; i < campos.length; i++) {
                    // possuiColuna returns -1 when the alias is not in the result set; that grid
                    // cell is then left null.
                    if (RelatorioUtil.possuiColuna(rs, campos[i]) != -1) {
                        o[i] = rs.getObject(campos[i]);
                    }
                }

                modelo.addLine(o);
            }

            // The buffer is emptied and reused for the layout query, keyed by the access module
            // code.
            buf.delete(0, buf.length());

            buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
            buf.append(getModuloAcesso());

            rs = Conexao.executeQuery(st, buf.toString());

            // The preview opens only when a layout row exists and at least one data row was read.
            if (rs.next() && modelo.getRowCount() > 0) {

                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                gerador.setPai(panelCentro);
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                // Closing the preview clears the embedded panel and re-enables printing.
                gerador.setAcaoFechar(new Runnable() {
                    @Override
                    public void run() {
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    }
                });

                // Filter values travel to the generator under the same keys used to register the
                // filters.
                Map<String, Object> var = new HashMap<String, Object>();
                var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                var.put(FILTRO_DATA_COLETA, getFiltroCombo(FILTRO_DATA_COLETA));
                // Branch and lab codes are passed as comma-separated text, for example {"1","3"}
                // becomes "1, 3".
                var.put(FILTRO_FILIAL, arrayToString(filiais, false));
                var.put(FILTRO_LAB_APOIO, arrayToString(labapoio, false));

                gerador.executar(rs.getString("rel_xml"), modelo, var);

                panelCentro.revalidate();
            } else if (modelo.getRowCount() == 0) {
                Funcoes.mensagem(this, "Não há dados para imprimir.",
                        Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // The result set and statement are closed here only when no exception occurred.
            rs.close();
            Conexao.fecharStatement(st);

        } catch (Exception ex) {
            // The exception message and stack trace are shown with a fixed label, and the button
            // is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                    "RelatorioLotesEstornados: 152");
            habilitaBotaoImprimir(true);

        }
        // The wait cursor is reset whether the query succeeded or failed.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Builds the WHERE clause. For example, branches {"2"}, labs {"5","7"} and the "Lote" date
     * choice give " where a.fil_codigo in ( 2 ) and lotextreq.lae_codigo in ( 5, 7 )", then the
     * date bounds, then the reversal condition.
     */
    private String getWhere(String[] filiais, String[] labapoio) {
        StringBuilder buf = new StringBuilder();

        buf.append(" where a.fil_codigo in ( ");
        buf.append(arrayToString(filiais, false)).append(" )");

        // Labs are matched on the link table's lab code, not on labexterno directly.
        if (!Funcoes.objectIsNull(labapoio)) {
            buf.append(" and lotextreq.lae_codigo in ( ").append(arrayToString(labapoio, false)).append(" )");
        }

        // A bound is added only when verificaData accepts the value, and it is reformatted to
        // yyyy-MM-dd. For lots the timestamp is cast to date, so any time on the boundary day
        // falls inside the range.
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            String dataFormatada = Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL));

            if (getFiltroCombo(FILTRO_DATA_COLETA).equals(tipoDatas[0])) {
                buf.append(" and cast (lotext.lex_datahora as date) >= '").append(dataFormatada).append("'");
            } else {
                buf.append(" and a.req_data >= '").append(dataFormatada).append("'");
            }
        }
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
            String dataFormatada = Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL));

            if (getFiltroCombo(FILTRO_DATA_COLETA).equals(tipoDatas[0])) {
                buf.append(" and cast(lotext.lex_datahora as date) <= '").append(dataFormatada).append("'");
            } else {
                buf.append(" and a.req_data <= '").append(dataFormatada).append("'");
            }
        }

        // This condition keeps a row only if the whole lot or that single requisition carries a
        // reversal date.
        buf.append(" AND (lotext.lex_dataestorno is not null or lotextreq.leq_dataestorno is not null)");

        return buf.toString();
    }

    private String getOrderBy() {
        // The selected combo text is looked up in ordem, and its position picks the case below.
        int indexComboOrdem = ArraysUtil.indice(ordem, getFiltroCombo(FILTRO_ORDEM));
        StringBuilder buf = new StringBuilder(" order by");

        switch (indexComboOrdem) {
            case 0:
                // Options 0 to 2 group first by lab code, while option 3 groups by lab
                // description, then by lot code.
                buf.append(" lae.lae_codigo asc, lotextreq.lex_codigo asc");
                break;
            case 1:
                buf.append(" lae.lae_codigo asc, lotext.lex_datahora asc");
                break;
            case 2:
                buf.append(" lae.lae_codigo asc, lotext.lex_dataestorno asc");
                break;
            case 3:
                buf.append(" lae.lae_descricao asc, lotextreq.lex_codigo asc");
                break;
        }
        return buf.toString();
    }

    /**
     * The checks run in this order: lab, start date, end date. The first empty one shows a
     * warning, focuses its field and stops. Branch is not required because imprimirPressionado
     * falls back to the default branch.
     */
    private boolean validarCampos() {
        if (Funcoes.textoVazio(arrayToString(getSelecionadosFiltro(FILTRO_LAB_APOIO, 0), false))) {
            Funcoes.mensagem(this, "O Lab. Apoio deve ser preenchido",
                    Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(getComponentes().get(FILTRO_LAB_APOIO));

            return false;
        }
        if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {

            Funcoes.mensagem(this, "O campo Data inicial deve ser preenchido",
                    Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(getComponentes().get(FILTRO_DATA_INICIAL));

            return false;
        }
        if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {

            Funcoes.mensagem(this, "O campo Data final deve ser preenchido",
                    Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(getComponentes().get(FILTRO_DATA_FINAL));

            return false;
        }

        return true;
    }

    /**
     * Joins values with ", ", quoting each one when isTexto is true, so {"1","3"} gives "1, 3" or
     * "'1', '3'". Null or empty input gives "". The loop only ends through the return at the last
     * index.
     */
    private String arrayToString(Object[] array, boolean isTexto) {
        if (array == null) {
            return "";
        }

        int iMax = array.length - 1;

        if (iMax == -1) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0;; i++) {
            String valor = String.valueOf(array[i]);
            if (isTexto) {
                valor = new StringBuilder("'").append(valor).append("'").toString();
            }

            builder.append(valor);

            if (i == iMax) {
                return builder.toString();
            }

            builder.append(", ");
        }
    }

    /**
     * The access module code is used both by setModuloAcesso and as rel_codigo when loading the
     * layout. Parsing drops the leading zero, giving 860200600.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0860200600");
    }

    /**
     * The configuration module code is passed to setModuloConfigurar in the constructor.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0860200601");
    }
}
