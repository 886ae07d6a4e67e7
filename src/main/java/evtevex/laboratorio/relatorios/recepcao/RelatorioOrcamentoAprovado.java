/*
 * Builds and shows a report of approved budgets, where approved means the budget row has a
 * non-null usr_codaprovado. The constructor registers the filter widgets and makes the form its
 * own print listener. imprimirPressionado then loads the XML layout, checks the dates and
 * assembles one SQL query from those filters. It narrows the columns to what the layout needs,
 * fills a ModeloGridTable row by row and hands it to Gerador for an on-screen preview. Exam codes
 * and tax totals and descriptions are not part of the main query; they come from extra queries run
 * for each row on a second Statement.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Passes itself to adicionaRelatorioListener in the constructor, so the base form calls
 * imprimirPressionado when the user asks to print.
 */
public class RelatorioOrcamentoAprovado extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Static, so every instance shares it; each print overwrites it with the full field-to-SQL map
     * before Relatorio.getCamposBancoLayout picks from it.
     */
    private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<String, String>();

    /**
     * Static holder for the from/where/group by/order by part of the most recent query; each print
     * replaces it.
     */
    private static String LIGACOES = "";

    /**
     * Sort labels; the order clause compares the chosen label with ordem[0] and ordem[2] only, so
     * "Data + Hora" adds no prefix and rows sort by the date column alone. The third label is
     * "Cliente" only when Variaveis.tipoFilialPadrao is "A".
     */
    private final String[] ordem = {
        "Código",
        "Data + Hora",
        (Variaveis.tipoFilialPadrao.equals("A") ? "Cliente" : "Paciente")
    };

    /**
     * Index 0 makes orc_dataaprovado both the date-range column and the last sort key; any other
     * choice uses orc_datahora for both.
     */
    private final String[] filtro = {
        "Dt. aprovação",
        "Dt. cadastro"
    };

    /**
     * Keys that register each filter widget and read its value back later, so each key must match
     * in both places.
     */
    private final String FILTRO_FILIAL = "filtroFilial";

    private final String FILTRO_USUARIO = "filtroUsuario";

    private final String FILTRO_PACIENTE = "filtroPaciente";

    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";

    private final String FILTRO_DATA_FINAL = "filtroDataFinal";

    private final String FILTRO_ORDEM = "filtroOrdem";

    private final String FILTRO = "filtro";

    /**
     * When checked, only budgets joined to a requisicao row (a.req_codigo not null) are kept.
     */
    private final String FILTRO_REQUISICAO = "orcamentoComRequisicao";

    /**
     * Field names offered to the layout configurator, with the branch fields from
     * Constantes.CAMPOS_FILIAL in front; the same names are the keys of the field-to-SQL map built
     * in imprimirPressionado.
     */
    protected static String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{
                "codigoRequisicao",
                "dataRequisicao",
                "codigoPaciente",
                "nomePaciente",
                "nomeSocialPaciente",
                "codigoConvenioRequisicao",
                "razaoSocialConvenioRequisicao",
                "fantasiaConvenioRequisicao",
                "codigosExamesRequisicao",
                "codigosConveniosOrcamento",
                "fantasiasConveniosOrcamento",
                "codigoOrcamento",
                "dataHoraOrcamento",
                "observacaoOrcamento",
                "percentualDescontoOrcamento",
                "valorDescontoOrcamento",
                "validadeOrcamento",
                "solicitanteOrcamento",
                "contatoOrcamento",
                "emailOrcamento",
                "proprietarioOrcamento",
                "percentualAcrescimoOrcamento",
                "valorAcrescimoOrcamento",
                "dataAprovadoOrcamento",
                "aprovadoPorOrcamento",
                "foneOrcamento",
                "foneContatoOrcamento",
                "codigoUsuarioOrcamento",
                "nomeUsuarioOrcamento",
                "nomePacienteOrcamento",
                "codigoPacienteOrcamento",
                "codigoUsuarioAprovadoOrcamento", // quem aprovou o orçamento
                "nomeUsuarioAprovadoOrcamento",
                "totalTaxasOrcamento",            // Total de taxas
                "descricoesTaxasOrcamento",
                "valorTotalRequisicao"
            });

    /**
     * Every join is keyed on orc.fil_codigo, so this text is valid only after the orcamento table
     * has been aliased orc.
     */
    public static final String JOIN_FILIAL = "left join filiais_postocoleta filial on orc.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ";

    /**
     * Registers the filters in the order they appear on screen, then sets the access and
     * configurator module codes and the configurable fields.
     */
    public RelatorioOrcamentoAprovado() {
        setName("RelatorioOrcamentoAprovado");

        montaBarraDescricao("Relatório de orçamentos aprovados", "Listagem dos orçamentos aprovados no período", "relatorios/rel_orcamento_aprovado.jpg");

        adicionaRelatorioListener(this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        // The patient pick list is limited to Variaveis.filialPadrao, whatever branches the branch
        // filter selects.
        adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0}, Boolean.FALSE, new int[]{70, 0});
        adicionaFiltroCombo(FILTRO, "Filtra por:", this.filtro, 0);
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCheck(FILTRO_REQUISICAO, "Orçamento com requisição", Boolean.FALSE);

        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Runs in this order: load the layout, check dates, build the SQL, read the rows into a grid
     * model, then preview. Each early exit re-enables the print button so the user can try again.
     */
    @Override
    public void imprimirPressionado() {
        String layout = null;

        try {
            layout = this.getLayoutRelatorio();
        } catch (SQLException e1) {
            ErrorLogger.mostraMensagem(this, "Não foi possível consultar layout", e1.getStackTrace());
            habilitaBotaoImprimir(true);
            return;
        }

        // An empty layout stops before any query runs, because the layout decides which columns
        // are selected.
        if (Funcoes.textoVazio(layout)) {
            Funcoes.mensagem(null, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }

        // isDataValida shows its own error and re-enables the button, so a plain return is enough
        // here.
        if (!isDataValida()) {
            return;
        }

        try {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Two statements are needed because a JDBC Statement closes its open ResultSet when it
            // runs again; st keeps the main rows open while stTemp runs the per-row lookups.
            Statement st = Conexao.getStatement();
            Statement stTemp = Conexao.getStatement();

            // Campos utilizados na estrutura do Resultado
            HashMap<String, String> camposUtilizados = new HashMap();

            camposUtilizados.put("codigoRequisicao", "a.req_codigo");
            camposUtilizados.put("dataRequisicao", "a.req_data");
            camposUtilizados.put("codigoPaciente", "paciente.pac_codigo");
            camposUtilizados.put("nomePaciente", "paciente.pac_nome");
            camposUtilizados.put("nomeSocialPaciente", "pacienteorcamento.pac_nomesocial");
            camposUtilizados.put("codigoPacienteOrcamento", "pacienteorcamento.pac_codigo");
            camposUtilizados.put("codigoConvenioRequisicao", "conreq.con_codigo");
            camposUtilizados.put("razaoSocialConvenioRequisicao", "conreq.con_razao");
            camposUtilizados.put("fantasiaConvenioRequisicao", "conreq.con_fantasia");
            // These aggregates gather every convenio linked to the budget; getFieldsGroupBy leaves
            // them out of the group by.
            camposUtilizados.put("codigosConveniosOrcamento", "array_agg(orccon.con_codigo)");
            camposUtilizados.put("fantasiasConveniosOrcamento", "array_agg(convenioorcamento.con_fantasia)");
            camposUtilizados.putAll(Constantes.MAPA_SELECT_FILIAL);
            camposUtilizados.put("codigoOrcamento", "orc.orc_codigo");
            camposUtilizados.put("dataHoraOrcamento", "orc.orc_datahora");
            camposUtilizados.put("dataHoraAprovado", "orc.orc_dataaprovado");
            camposUtilizados.put("observacaoOrcamento", "orc.orc_observacao");
            camposUtilizados.put("percentualDescontoOrcamento", "orc.orc_percentualdesconto");
            camposUtilizados.put("valorDescontoOrcamento", "orc.orc_valordesconto");
            camposUtilizados.put("validadeOrcamento", "orc.orc_validade");
            camposUtilizados.put("solicitanteOrcamento", "orc.orc_solicitante");
            camposUtilizados.put("contatoOrcamento", "orc.orc_contato");
            camposUtilizados.put("emailOrcamento", "orc.orc_email");
            camposUtilizados.put("proprietarioOrcamento", "orc.orc_proprietario");
            camposUtilizados.put("percentualAcrescimoOrcamento", "orc.orc_percentualacrescimo");
            camposUtilizados.put("valorAcrescimoOrcamento", "orc.orc_valoracrescimo");
            camposUtilizados.put("dataAprovadoOrcamento", "orc.orc_dataaprovado");
            camposUtilizados.put("aprovadoPorOrcamento", "orc.orc_aprovadopor");
            camposUtilizados.put("foneOrcamento", "orc.orc_fone");
            camposUtilizados.put("foneContatoOrcamento", "orc.orc_fonecontato");
            camposUtilizados.put("codigoUsuarioOrcamento", "orc.usr_codigo");
            camposUtilizados.put("nomeUsuarioOrcamento", "usrorcamento.usr_nome");
            camposUtilizados.put("nomePacienteOrcamento", "pacienteorcamento.pac_nome");
            camposUtilizados.put("codigoPacienteOrcamento", "pacienteorcamento.pac_codigo");
            camposUtilizados.put("codigoUsuarioAprovadoOrcamento", "orc.usr_codaprovado");
            camposUtilizados.put("nomeUsuarioAprovadoOrcamento", "usraprovado.usr_nome");
            camposUtilizados.put("codigosExamesRequisicao", "''");
            camposUtilizados.put("totalTaxasOrcamento", "''");
            camposUtilizados.put("descricoesTaxasOrcamento", "''");
            camposUtilizados.put("valorTotalRequisicao", "a.req_total");

            // Published to the static field so the full map is what getCamposBancoLayout receives
            // below.
            MAPA_TODOS_CAMPOS_DISPONIVEIS = camposUtilizados;

            StringBuilder sqlLigacao = new StringBuilder();

            // Every join is a left join, so budgets with no patient, convenio or requisition still
            // appear. The orcamentoconvenio join can repeat a budget once per convenio, and the
            // group by collapses those repeats.
            sqlLigacao.append(" from orcamento orc ");
            sqlLigacao.append("		 left join paciente on orc.fil_codigo = paciente.fil_codigo and orc.pac_codigo = paciente.pac_codigo ");
            sqlLigacao.append("		 left join convenios convenio on paciente.fil_codigo = convenio.fil_codigo and paciente.con_codigo = convenio.con_codigo ");
            sqlLigacao.append("left join usuario usrorcamento on orc.usr_codigo = usrorcamento.usr_codigo ");
            sqlLigacao.append("left join usuario usraprovado on orc.usr_codaprovado = usraprovado.usr_codigo ");
            sqlLigacao.append("left join paciente pacienteorcamento on orc.fil_codigo = pacienteorcamento.fil_codigo and orc.pac_codigo = pacienteorcamento.pac_codigo ");
            sqlLigacao.append("left join orcamentoconvenio orccon on orc.fil_codigo = orccon.fil_codigo and orc.orc_codigo = orccon.orc_codigo ");
            sqlLigacao.append("left join convenios convenioorcamento on orccon.fil_codigo = convenioorcamento.fil_codigo and orccon.con_codigo = convenioorcamento.con_codigo ");
            sqlLigacao.append(JOIN_FILIAL);
            sqlLigacao.append("    left join requisicao a on a.fil_codigo = orc.fil_codigo and a.orc_codigo = orc.orc_codigo ");
            sqlLigacao.append(" left join convenios conreq on a.fil_codigo = conreq.fil_codigo and a.con_codigo = conreq.con_codigo ");

            // A null array means no branch was chosen; "is not null" then only opens the where
            // clause so later conditions can start with "and".
            String[] filiais = this.getSelecionadosFiltro(FILTRO_FILIAL, 0);

            if (filiais == null) {
                sqlLigacao.append("where orc.fil_codigo is not null");
            } else {
                // Each code is quoted by literalSql; for example {1, 2} becomes in ('1', '2').
                sqlLigacao.append("where orc.fil_codigo in (");
                for (int i = 0; i < filiais.length; i++) {
                    sqlLigacao.append(literalSql(filiais[i]));
                    if (i < filiais.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(") ");
            }

            // somente orçamentos aprovados
            sqlLigacao.append(" and orc.usr_codaprovado is not null ");

            String filtroData = this.getFiltroCombo(FILTRO).toString();
            String data;

            if (filtroData.equals(this.filtro[0]) /*Dt. Aprovado*/) {
                data = "orc.orc_dataaprovado ";
            } else {
                data = "orc.orc_datahora ";
            }

            // The column is cast to date, so a time of day on the final date still passes the <=
            // test. A missing or invalid date adds no bound here, but isDataValida has already
            // required both dates.
            if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))) {
                sqlLigacao.append("  and cast(" + data + "  as date) >= '");
                sqlLigacao.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(FILTRO_DATA_INICIAL)));
                sqlLigacao.append("'");
            }

            if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
                sqlLigacao.append("  and cast(" + data + " as date) <= '");
                sqlLigacao.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(FILTRO_DATA_FINAL)));
                sqlLigacao.append("'");
            }

            // Filters on the user who created the budget (orc.usr_codigo), not the one who
            // approved it.
            String[] usuario = this.getSelecionadosFiltro(FILTRO_USUARIO, 0);

            if (usuario != null) {
                sqlLigacao.append(" and orc.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    sqlLigacao.append(literalSql(usuario[i]));
                    if (i < usuario.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }

            // Patient codes come from the advanced filter and are matched against the budget's own
            // patient join.
            String[] paciente = this.getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);

            if (paciente != null) {
                sqlLigacao.append(" and pacienteorcamento.pac_codigo in (");
                for (int i = 0; i < paciente.length; i++) {
                    sqlLigacao.append(literalSql(paciente[i]));
                    if (i < paciente.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }

            if (getFiltroCheck(FILTRO_REQUISICAO)) {
                sqlLigacao.append(" and a.req_codigo is not null ");
            }

            // Campos obrigatórios
            HashMap<String, String> camposObrigatorios = new HashMap();

            camposObrigatorios.put("codigoFilial", "orc.fil_codigo");
            camposObrigatorios.put("codigoRequisicao", "a.req_codigo");
            camposObrigatorios.put("codigoConvenio", "convenio.con_codigo");
            camposObrigatorios.put("codigoOrcamento", "orc.orc_codigo");
            camposObrigatorios.put("dataHoraOrcamento", "orc.orc_datahora");
            camposObrigatorios.put("dataHoraAprovado", "orc.orc_dataaprovado");
            camposObrigatorios.put("nomePacienteOrcamento", "pacienteorcamento.pac_nome");
            camposObrigatorios.put("codigoPaciente", "orc.pac_codigo");
            camposObrigatorios.put("codigoPacienteOrcamento", "pacienteorcamento.pac_codigo");

            // From here on, camposUtilizados is the narrowed map returned for this layout; it
            // drives the select list, the group by and the grid columns.
            camposUtilizados = Relatorio.getCamposBancoLayout(layout, MAPA_TODOS_CAMPOS_DISPONIVEIS, camposObrigatorios);

            // The array_agg columns make this an aggregate query, so every other real expression
            // must be listed in the group by.
            sqlLigacao.append(" group by ").append(getFieldsGroupBy(camposUtilizados));

            // An optional first key from the Ordem combo, always followed by the date column
            // chosen in the Filtra por combo.
            sqlLigacao.append(" order by ");

            String ord = this.getFiltroCombo(FILTRO_ORDEM).toString();

            if (ord.equals(this.ordem[0])) { // Codigo
                sqlLigacao.append(" orc.orc_codigo, ");
            } else if (ord.equals(this.ordem[2])) { // Paciente
                // upper() makes the patient-name sort ignore case.
                sqlLigacao.append("  upper(pacienteorcamento.pac_nome), ");
            }

            // This local variable hides the FILTRO field; this.FILTRO still reads the widget key.
            String FILTRO = getFiltroCombo(this.FILTRO).toString();

            if (FILTRO.equals(this.filtro[0])) { // Dt. Aprovado
                sqlLigacao.append(" orc.orc_dataaprovado ");
            } else { // Dt. Cadastro
                sqlLigacao.append(" orc.orc_datahora ");
            }

            LIGACOES = sqlLigacao.toString();

            StringBuilder sqlFinal = new StringBuilder();

            sqlFinal.append(" select ");
            // The row loop reads columns by report field name, so the select list must label each
            // expression with its field name.
            sqlFinal.append(Relatorio.getFieldsSelect(camposUtilizados));
            sqlFinal.append(LIGACOES);

            ResultSet rs = Conexao.executeQuery(st, sqlFinal.toString());

            // The first row is read here so an empty result goes straight to the "no data"
            // message; the do-while then handles that row and the rest.
            if (rs.next()) {

                // Column names are taken once from the map's key order; the same array names the
                // model columns and indexes each row, so values line up with headers.
                String[] listaCamposUtilizados = new String[camposUtilizados.size()];

                Iterator it = camposUtilizados.keySet().iterator();
                int i = 0;

                while (it.hasNext()) {
                    listaCamposUtilizados[i] = it.next().toString();
                    i++;
                }

                ModeloGridTable modelo = new ModeloGridTable(listaCamposUtilizados);

                do {

                    Object[] linha = new Object[listaCamposUtilizados.length];

                    for (int k = 0; k < listaCamposUtilizados.length; k++) {
                        Map<String, Object> respostasRequisicao = null;
                        if (listaCamposUtilizados[k].equalsIgnoreCase("fantasiasConveniosOrcamento")) {
                            // PostgreSQL returns arrays as text such as {"A B",C}; removing braces
                            // and quotes leaves A B,C. The codes branch below keeps quotes and
                            // turns {12,15} into 12,15.
                            linha[k] = colunaExiste(rs, listaCamposUtilizados[k]) ? rs.getObject(listaCamposUtilizados[k]).toString().replaceAll("\\{", "").replaceAll("\\}", "").replaceAll("\"", "") : null;
                        } else if (listaCamposUtilizados[k].equalsIgnoreCase("codigosConveniosOrcamento")) {
                            linha[k] = colunaExiste(rs, listaCamposUtilizados[k]) ? rs.getObject(listaCamposUtilizados[k]).toString().replaceAll("\\{", "").replaceAll("\\}", "") : null;
                        } else if (listaCamposUtilizados[k].equalsIgnoreCase("codigosExamesRequisicao")) {
                            // These three fields run a separate query on stTemp for each row,
                            // keyed by the row's branch and requisition or budget code.
                            linha[k] = BDUtil.getCodigoExames(rs.getString("codigofilial"), rs.getString("codigoRequisicao"), stTemp);
                        } else if (listaCamposUtilizados[k].equalsIgnoreCase("totalTaxasOrcamento")) {
                            BigDecimal totalTaxas = getTotalTaxas(rs.getString("codigofilial"), rs.getString("codigoOrcamento"), stTemp);
                            linha[k] = totalTaxas;
                        } else if (listaCamposUtilizados[k].equalsIgnoreCase("descricoesTaxasOrcamento")) {
                            linha[k] = getDescricoesTaxas(rs.getString("codigofilial"), rs.getString("codigoOrcamento"), stTemp);
                        } else {
                            linha[k] = colunaExiste(rs, listaCamposUtilizados[k]) ? rs.getObject(listaCamposUtilizados[k]) : null;
                        }
                    }
                    modelo.addLine(linha);
                } while (rs.next()); // fim do laço do rs
                // Preview opens in panelCentro at half zoom; the close action empties the panel
                // and re-enables printing, since printing stays disabled while the preview is
                // shown.
                if (!Funcoes.textoVazio(layout)) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Layout parameters: the raw date and order filter values plus comma-joined
                    // branch and user codes, or an empty string when none were chosen.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put("filtroDataInicial", this.getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put("filtroDataFinal", this.getFiltroData(FILTRO_DATA_FINAL));
                    parametros.put("filtroOrdem", this.getFiltroCombo(FILTRO_ORDEM));

                    StringBuilder buf = new StringBuilder();
                    if (filiais != null) {
                        for (int k = 0; k < filiais.length; k++) {
                            buf.append(filiais[k]);
                            if (k < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put("filtroFilial", buf.toString());

                    // The buffer is cleared so the user list does not start with the branch codes.
                    buf.setLength(0);

                    if (usuario != null) {
                        for (int k = 0; k < usuario.length; k++) {
                            buf.append(usuario[k]);
                            if (k < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put("filtroUsuario", buf.toString());

                    gerador.executar(layout, modelo, parametros);

                    panelCentro.revalidate();
                } else if (modelo.getRowCount() == 0) {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    this.habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
            }

            Conexao.fecharStatement(st);

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Sums value times quantity, with a null quantity counting as 1; for example 10.00 x 2 plus
     * 5.00 with no quantity gives 25.00. SUM returns one row even when no tax rows match, and its
     * value is then null, which replaces the initial zero.
     */
    private BigDecimal getTotalTaxas(String filial, String orcamento, Statement st) throws SQLException {

        BigDecimal retorno = new BigDecimal("0");

        StringBuilder buf = new StringBuilder("select sum(ota_valor * coalesce(ota_quantidade, 1)) from orcamentotaxa ");
        buf.append("where fil_codigo = ").append(filial);
        buf.append("  and orc_codigo = ").append(orcamento);

        ResultSet rs = Conexao.executeQuery(st, buf);

        if (rs.next()) {
            retorno = rs.getBigDecimal(1);
        }

        rs.close();

        return retorno;
    }

    /**
     * Returns tax descriptions sorted and joined by commas with no spaces, or an empty string when
     * the budget has none. A null description from the left join is appended as the text "null" by
     * StringBuilder.
     */
    private String getDescricoesTaxas(String filial, String orcamento, Statement st) throws SQLException {

        StringBuilder buf = new StringBuilder("select b.tax_descricao from orcamentotaxa a ");
        buf.append("left join taxa b on a.fil_codigo = b.fil_codigo and a.tax_codigo = b.tax_codigo ");
        buf.append("where a.fil_codigo = ").append(filial);
        buf.append("  and a.orc_codigo = ").append(orcamento);
        buf.append(" order by 1 ");

        ResultSet rs = Conexao.executeQuery(st, buf);

        // The buffer is reused for the result once the query text has been sent.
        buf.setLength(0);

        while (rs.next()) {
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append(rs.getString(1)); // descrição da taxa
        }

        rs.close();

        return buf.toString();
    }

    /**
     * Reads the layout XML keyed by the access module code; returns "" when no row exists, which
     * imprimirPressionado treats as a missing layout.
     */
    private String getLayoutRelatorio() throws SQLException {
        String layout = "";

        StringBuilder builder = new StringBuilder();
        builder.append("select rel_xml from relatoriosistema where rel_codigo = ");
        builder.append(getModuloAcesso());

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());

        if (rs.next()) {
            layout = rs.getString("rel_xml");
        }

        return layout;

    }

    /**
     * Wraps the value in single quotes and doubles any quote inside, so O'Brien becomes
     * 'O''Brien'; a null value becomes 'null' through String.valueOf.
     */
    private static String literalSql(String valor) {
        return "'" + String.valueOf(valor).replace("'", "''") + "'";
    }

    /**
     * findColumn throws when the label is absent; any exception becomes false, so layout fields
     * that were not selected get null in the grid.
     */
    private boolean colunaExiste(ResultSet rs, String campo) {
        try {
            return rs.findColumn(campo) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0823900103"); // Objeto - Relatório de Orçamentos Aprovados
    }

    public static long getModuloConfigurar() {
        return Long.parseLong("0823900102"); // Objeto - Relatório de Orçamentos Aprovados
    }

    /**
     * Joins expressions with ", ", skipping empty ones, any that contain '' and any containing
     * array_agg in any case. For example {a: orc.orc_codigo, b: '', c: array_agg(x)} gives
     * "orc.orc_codigo". The order follows HashMap iteration, and a null map gives "".
     */
    public static String getFieldsGroupBy(HashMap<String, String> campos) {
        if (campos == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder();

        boolean isPrimeiroItem = true;
        for (String campo : campos.keySet()) {
            // ignora campos vazios, literais ('') e agregados (array_agg)
            if (!Funcoes.textoVazio(campos.get(campo)) && (campos.get(campo).indexOf("''") <= -1) && (campos.get(campo).toLowerCase().indexOf("array_agg") <= -1)) {
                if (!isPrimeiroItem) {
                    buf.append(", ");
                } else {
                    isPrimeiroItem = false;
                }
                buf.append(campos.get(campo));
            }
        }

        return buf.toString();
    }

    /**
     * Both dates must be filled in and pass Funcoes.verificaData; otherwise an error is shown,
     * printing is re-enabled and false is returned.
     */
    private boolean isDataValida() {
        if (Funcoes.textoVazio(this.getFiltroData(FILTRO_DATA_INICIAL))
                || !Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))
                || Funcoes.textoVazio(this.getFiltroData(FILTRO_DATA_FINAL))
                || !Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
            Funcoes.mensagem(this, "Os campos \"Data inicial\" e \"Data final\" devem ser informados!", Funcoes.MENSAGEM_ERRO);
            this.habilitaBotaoImprimir(true);
            return false;
        }
        return true;
    }
}
