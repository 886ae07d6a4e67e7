/*
 * Builds and previews a printed report for one non-conformity record of the default branch
 * (Variaveis.filialPadrao). The data come from three parenthesized selects joined by UNION: one
 * row per linked requisition, one per sector entry and one per sector-user record. Each select
 * fills the same column list, using typed nulls or empty strings where it has no data.
 * imprimirPressionado runs this from a filter form, with a code field and an optional
 * critique-by-sector wrapper, while the Integer constructor runs the plain union at once without
 * the form. Both paths copy result rows into a ModeloGridTable by the labels in campos, load the
 * layout XML stored under getModuloAcesso in relatoriosistema, and hand both to Gerador with
 * preview turned on.
 */
package evtevex.laboratorio.relatorios.qualidade;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.NaoConformidadeService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Inherits the filter panel, the print button, panelCentro and the configurator setters;
 * imprimirPressionado is reached through the listener that the no-arg constructor registers.
 */
public class ImprimirNaoConformidade extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Key of the code filter; the same string is also the variable name passed to the report
     * layout in both print paths.
     */
    private static final String FILTRO_NCF = "filtroNcf";
    /**
     * Key of the checkbox that, when ticked, wraps the union in the text from
     * getSelectCriticaSetores and getJoinCriticaSetor.
     */
    private static final String FILTRO_CRITICA_SETOR = "filtroSetorCritica";

    /**
     * Column labels read from every result row, in this order, to fill the report model; the same
     * array is registered with the configurator. Each label, including those added from
     * Constantes.CAMPOS_FILIAL, must be a column label of the query result, or getObject throws
     * and the whole print is reported as an error. A new column therefore needs the same alias in
     * all three union branches, at the same position in each, because UNION matches columns by
     * position.
     */
    private String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
            "codigoNaoConformidade"
            , "dataNaoConformidade"
            , "fantasiaConvenio"
            , "dataLeitura"
            , "dataHoraNaoConformidade"
            , "usuarioNaoConformidade"
            , "codigoProcedencia"
            , "nomeProcedencia"
            , "codigoRequisicao"
            , "codigoConvenio"
            , "codigoPaciente"
            , "crmMedico"
            , "nomeMedico"
            , "razaoSocialConvenio"
            , "dataRequisicao"
            , "nomePaciente"
            , "codigoSetor"
            , "descricaoSetor"
            , "usuarioResponsavelSetor"
            , "usuarioNotificado"
            , "descricaoNaoConformidade"
            , "urgente"
            , "usuarioConclusao"
            , "usuarioAnalise"
            , "usuarioRegistro"
            , "analiseNaoConformidade"
            , "conclusaoNaoConformidade"
            , "dataConclusaoNaoConformidade"
            , "situacaoNaoConformidade"
            , "dataAnaliseNaoConformidade"
            , "dataHoraConclusaoNaoConformidade"
            , "dataHoraAnaliseNaoConformidade"
            , "tipoConclusaoNaoConformidade"
            , "descricaoAnaliseAcaoNaoConformidade"
            , "tipoSetorNaoConformidade"
            , "codigoAcaoNaoConformidade"
            , "descricaoAcaoNaoConformidade"
            , "usuarioAcaoNaoConformidade"
            , "dataHoraAcaoNaoConformidade"
            , "analiseAcaoNaoConformidade"
            , "tipoRelatorio"
            , "codigoNaoConformidadeChave"
            , "siglaSetor"
            , "requisicaoUrgente"
            , "identificadorConclusao"
            , "descricaoProcedencia"
            , "critica"
            , "codigoOrigemNaoConformidade"
            , "descricaoOrigemNaoConformidade"
            , "descricaoAcaoAnaliseNaoConformidade"
            , "tipoNaoConformidade"
            , "codigoTipoNaoConformidade"
    });

    //construtor
    public ImprimirNaoConformidade() {
        // Sets the title, the description and the image shown in the form header.
        montaBarraDescricao("Imprimir não conformidade",
                "Imprime a não conformidade selecionada",
                "relatorios/rel_qc_nc_naoconformidade.jpg");
        // Registers this form as the print listener, so the inherited print button calls
        // imprimirPressionado.
        adicionaRelatorioListener(this);

        // Adds the code field with a search button; its listener opens the non-conformity search
        // dialog and writes the chosen record's code back into the field.
        adicionaFiltroComPesquisa(FILTRO_NCF, "Código:", 7,
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // The search opens from the top-level window and its result is cast to
                            // NaoConformidadeVO; the field changes only when a record comes back
                            // non-null.
                            NaoConformidadeVO codigoNcf = (NaoConformidadeVO) new NaoConformidadeService().pesquisaVOSemSituacao(getTopLevelAncestor(), new NaoConformidadeVO(), "Pesquisando não conformidades", false);
                            if (codigoNcf != null) {
                                setFiltroComPesquisa(FILTRO_NCF, codigoNcf.getCodigo().toString());
                            }
                        } catch (Exception e1) {
                            // Any failure in the search is shown to the user with its stack trace,
                            // so it does not escape the event handler.
                            ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Informe o código", e1.getStackTrace());
                        }

                    }
                }, 1);

        // The checkbox starts unticked, so by default the report runs the union without the
        // critique wrapper.
        adicionaFiltroCheck(FILTRO_CRITICA_SETOR,"Considerar critica por setor",false);

        // Both module codes come from the static getters below; the access code is also the key of
        // the layout row read at print time.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    //Ação de imprimir
    @Override
    public void imprimirPressionado() {
        // The default cursor is restored both in the early return for a blank code and in the
        // finally block.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // This one statement serves the data query and the layout query, and the finally block
        // closes it.
        Statement pstmt = Conexao.getStatement();
        // Empty model whose columns are the campos labels; each row added below keeps that order.
        ModeloGridTable modeloImpressao = new ModeloGridTable(campos);

        // validações dos filtros
        if (Funcoes.textoVazio(getFiltroComPesquisa(FILTRO_NCF))) {
            // Every exit of this method that does not open a preview re-enables the print button.
            // On the preview path the button comes back only when the preview is closed.
            Funcoes.mensagem(this, "Informe o código.", Funcoes.MENSAGEM_AVISO);
            setCursor(Cursor.getDefaultCursor());
            requisitaFocoComponente(FILTRO_NCF);
            habilitaBotaoImprimir(true);
            return;
        }

        try {
            StringBuilder sql = new StringBuilder();

            // The wrapper opening ends in "from (" and must come before the union, with its
            // closing after it; both checks read the same checkbox, so the parentheses always pair
            // up.
            if (getFiltroCheck(FILTRO_CRITICA_SETOR)) {
                sql.append(getSelectCriticaSetores());
            }

            // parseInt throws NumberFormatException for a non-numeric code, and the catch below
            // reports it. The same code goes into all three branches; code 50 yields keys 50, 51
            // and 52.
            sql.append(getSqlRequisicao(Integer.parseInt(getFiltroComPesquisa(FILTRO_NCF))));
            // UNION drops duplicate rows. Rows from different branches can never be equal, because
            // tipoRelatorio is the literal 'R', 'S' or 'N' in each branch.
            sql.append(" union ");
            sql.append(getSqlSetores(Integer.parseInt(getFiltroComPesquisa(FILTRO_NCF))));
            sql.append(" union ");
            sql.append(getSqlSetoresUsuario(Integer.parseInt(getFiltroComPesquisa(FILTRO_NCF))));

            if (getFiltroCheck(FILTRO_CRITICA_SETOR)) {
                // After the union, this closes the derived table s and joins it to the sector
                // entries, filtering on their critique.
                sql.append(getJoinCriticaSetor());
            }

            // Each branch adds 0, 1 or 2 to the code in its key, so sorting by key puts the
            // requisition rows first, then the sector rows, then the sector-user rows. For code 50
            // that is 50, 51 and 52. Within each block, rows follow requisition, sector role and
            // sector code.
            sql.append(" order by codigoNaoConformidadeChave, codigoRequisicao, tipoSetorNaoConformidade, codigoSetor");
            ResultSet rsDados = Conexao.executeQuery(pstmt, sql.toString());

            //Monta a linha para impressão
            if (rsDados.next()) {
                // Values are read by column label rather than position, so the different column
                // order of the critique wrapper does not affect the model.
                Object[] o;
                do {
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        o[i] = rsDados.getObject(campos[i]);
                    }
                    modeloImpressao.addLine(o);
                } while (rsDados.next());
            }
            // An empty result shows a "no data" warning and skips the layout lookup altogether.
            if (modeloImpressao.getRowCount() > 0) {
                StringBuilder sqlRel = new StringBuilder();
                // The layout is the rel_xml column of the relatoriosistema row whose code is
                // getModuloAcesso, which is 890000100.
                sqlRel.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                // Running a new query on the same Statement closes its previous ResultSet, as JDBC
                // specifies. That is harmless here because rsDados has already been read to the
                // end.
                ResultSet rsLayout = Conexao.executeQuery(pstmt, sqlRel.toString());
                if (rsLayout.next()) {
                    // The printer name is taken from the local parameter impressoraRelatorio.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

                    Map<String, Object> var = new HashMap<String, Object>();
                    // The layout variable gets the code as the text typed in the field.
                    var.put(FILTRO_NCF, getFiltroComPesquisa(FILTRO_NCF));

                    // The preview is drawn inside panelCentro at half zoom instead of a separate
                    // window.
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // When the preview is closed, panelCentro is emptied and repainted and the
                    // print button is enabled again; this is where a successful print gives the
                    // button back.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Gerador receives the stored layout XML, the filled model and the variable
                    // map.
                    gerador.executar(rsLayout.getString("rel_xml"), modeloImpressao, var);
                    panelCentro.revalidate();
                } else {
                    // A missing layout row counts as a warning rather than an error, and the
                    // button is re-enabled.
                    Funcoes.mensagem(getTopLevelAncestor(), "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(getTopLevelAncestor(), "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception e) {
            // Any exception from the SQL, from parsing the code or from Gerador ends up here; the
            // button is re-enabled so another attempt is possible.
            ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível gerar o relatório de não conformidade", e.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            // Runs on every path once the try is entered, including errors, so the statement is
            // closed and the cursor restored.
            Conexao.fecharStatement(pstmt);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Prints the given record directly. None of the header, filter or configurator setup of the
     * no-arg constructor runs on this path.
     */
    public ImprimirNaoConformidade(Integer codigoNaoConformidade) {
        impressaoJanelaPopUp(codigoNaoConformidade);
    }

    /**
     * Runs the same three-branch union as the form path, always without the critique wrapper, for
     * the code given as an Integer. It shows a splash message instead of a wait cursor and reports
     * failures in a dialog.
     */
    private void impressaoJanelaPopUp(Integer codigoNaoConformidade) {
        SplashMensagem mensagem = SplashMensagem.getInstancia(this);
        try {
            StringBuilder sqlConsulta = new StringBuilder();
            sqlConsulta.append(getSqlRequisicao(codigoNaoConformidade));
            sqlConsulta.append(" union ");
            sqlConsulta.append(getSqlSetores(codigoNaoConformidade));
            sqlConsulta.append(" union ");
            sqlConsulta.append(getSqlSetoresUsuario(codigoNaoConformidade));
            // Same ordering as the form path, so requisition rows come first, then sector rows,
            // then sector-user rows.
            sqlConsulta.append(" order by codigoNaoConformidadeChave, codigoRequisicao, tipoSetorNaoConformidade, codigoSetor");


            ModeloGridTable modeloImpressao = new ModeloGridTable(campos);
            // The data query and the layout query each get their own statement from
            // Conexao.getStatement() instead of sharing one.
            ResultSet rsDados = Conexao.executeQuery(Conexao.getStatement(), sqlConsulta.toString());


            // Rows are copied by column label exactly as in imprimirPressionado.
            if (rsDados.next()) {
                Object o[];
                do {
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        o[i] = rsDados.getObject(campos[i]);
                    }
                    modeloImpressao.addLine(o);
                } while (rsDados.next());
            }

            // The layout query runs before the row count is checked, so it is executed even when
            // there is no data to print.
            StringBuilder sql = new StringBuilder();
            sql.append("select rel_xml from relatoriosistema where rel_codigo = ");
            sql.append(ImprimirNaoConformidade.getModuloAcesso());

            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

            if (modeloImpressao.getRowCount() > 0) {
                // The splash text appears only when there are rows to print.
                mensagem.mostrar("Aguarde...");
                if (rs.next()) {
                    Map<String, Object> variaveis = new HashMap<String, Object>();
                    // Here the variable holds the Integer code, whereas the form path stores the
                    // field's String.
                    variaveis.put(FILTRO_NCF, codigoNaoConformidade);

                    // This generator is built from the exam price decimals and rounding parameters
                    // instead of a printer name. No parent panel or close action is set on it.
                    Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    gerador.setPreVisualizar(true);
                    gerador.executar(rs.getString("rel_xml"), modeloImpressao, variaveis);
                    panelCentro.revalidate();
                } else {
                    Funcoes.mensagem(this, "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
            }
            mensagem.apagar();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível imprimir o relatório de não conformidade", e.getStackTrace());
        } finally {
            // apagar is also called from finally, so the splash is cleared when an exception skips
            // the call at the end of the try.
            mensagem.apagar();
        }
    }

    /**
     * Long.valueOf parses the text in base 10, so the leading zero is dropped and the value is
     * 890000100, unboxed to long. It is static so the pop-up path and the configurator setup can
     * share it.
     */
    public static long getModuloAcesso() {
        return Long.valueOf("0890000100");
    }

    /**
     * Parsed the same way, giving 890000101; the no-arg constructor passes it as the configurator
     * module code.
     */
    public static long getModuloConfigurar() {
        return Long.valueOf("0890000101");
    }

    /**
     * Opening of the critique wrapper. It selects the distinct joined a.sna_critica as critica,
     * plus each union column by name from the derived table s, and ends with "from (" so the union
     * text must follow directly. The union's own critica column is not selected, and the joined
     * critique takes its place.
     */
    private String getSelectCriticaSetores() {
        StringBuilder sql = new StringBuilder();
        sql.append("select distinct a.sna_critica critica, s.codigoNaoConformidadeChave, s.dataNaoConformidade, s.dataLeitura, s.dataHoraNaoConformidade, s.usuarioNaoConformidade, s.codigoProcedencia, s.nomeProcedencia,")
                .append(" s.codigoRequisicao, s.codigoConvenio, s.razaoSocialConvenio, s.fantasiaConvenio, s.codigoPaciente, s.nomePaciente, s.crmMedico, s.nomeMedico, s.dataRequisicao, s.codigoSetor, s.descricaoSetor,")
                .append(" s.usuarioResponsavelSetor, s.usuarioNotificado, s.descricaoNaoConformidade, s.urgente, s.usuarioConclusao, s.usuarioAnalise, s.usuarioRegistro, s.analiseNaoConformidade, s.conclusaoNaoConformidade,")
                .append(" s.dataConclusaoNaoConformidade, s.situacaoNaoConformidade, s.dataAnaliseNaoConformidade, s.dataHoraConclusaoNaoConformidade, s.dataHoraAnaliseNaoConformidade, s.tipoConclusaoNaoConformidade,")
                .append(" s.tipoSetorNaoConformidade, s.codigoAcaoNaoConformidade, s.usuarioAcaoNaoConformidade, s.dataHoraAcaoNaoConformidade, s.analiseAcaoNaoConformidade, s.descricaoAnaliseAcaoNaoConformidade,")
                .append(" s.descricaoAcaoNaoConformidade, s.descricaoAcaoAnaliseNaoConformidade, s.tipoRelatorio, s.codigoNaoConformidade, s.siglaSetor, s.requisicaoUrgente, s.identificadorConclusao, s.descricaoProcedencia,")
                .append(" s.codigoFilial, s.descricaoFilial, s.cnpjFilial, s.enderecoFilial, s.complementoFilial, s.cepFilial, s.foneFilial, s.faxFilial, s.razaoSocialFilial, s.CNESFilial, s.codigoCidadeFilial,")
                .append(" s.descricaoCidadeFilial, s.estadoCidadeFilial, s.codigoBairroFilial, s.descricaoBairroFilial, s.codigoOrigemNaoConformidade,s.descricaoOrigemNaoConformidade,")
                .append(" s.codigoTipoNaoConformidade, s.tipoNaoConformidade from (");

        return sql.toString();
    }

    /**
     * Closes the derived table as s and left joins each row to setoresnaoconformidade on sector
     * code and non-conformity code. The where clause tests a.fil_codigo against the default branch
     * and requires a.sna_critica to be non-null, so rows without a matching sector entry carrying
     * a critique are dropped. Requisition rows have a null codigoSetor and therefore never match.
     */
    private String getJoinCriticaSetor() {
        StringBuilder sql = new StringBuilder();
        sql.append(") as s left join setoresnaoconformidade a on s.codigosetor = a.set_codigo and a.nac_codigo  = s.codigoNaoConformidade where a.fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and a.sna_critica is not null");
        return sql.toString();
    }

    /**
     * Requisition branch ('R'): one row per requisition linked through requisicaonaoconformidade,
     * carrying insurance, patient and doctor data, while the sector columns stay empty. All joins
     * are left joins, so a record with no requisition still yields one row with null requisition
     * fields. No naoconformidadelote column is selected, so duplicates from that join are
     * collapsed by distinct.
     */
    private String getSqlRequisicao(Integer codigoNcf) {
        StringBuilder sql = new StringBuilder();
        // dataLeitura is a typed null timestamp so its type lines up with the truncated read time
        // of the sector-user branch.
        sql.append(" (select distinct (a.nac_codigo) as codigoNaoConformidadeChave, a.nac_data as dataNaoConformidade, cast(null as timestamp) as dataLeitura")
                .append("     ")
                .append(" ,a.nac_datahora as dataHoraNaoConformidade, a.usr_codigo as usuarioNaoConformidade")
                .append(" ,a.pnc_codigo as codigoProcedencia, pnc.pnc_descricao as nomeProcedencia")
                .append(" ,req.req_codigo as codigoRequisicao, con.con_codigo as codigoConvenio")
                .append(" ,con.con_razao as razaoSocialConvenio, con.con_fantasia as fantasiaConvenio")
                .append(" ,pac.pac_codigo as codigoPaciente, pac.pac_nome as nomePaciente, med.med_crm as crmMedico")
                .append(" ,upper(med.med_nome) as nomeMedico, req.req_data as dataRequisicao, cast(NULL as integer) as codigoSetor")
                .append(" ,'' as descricaoSetor, '' as usuarioResponsavelSetor")
                .append(" ,'' as usuarioNotificado, a.nac_registro as descricaoNaoConformidade")
                .append(",(case when nac_urgente is true then 'Sim' else 'Não' end) as urgente");
        sql.append(" ,a.usr_codconclusao as usuarioConclusao, a.usr_codanalise as usuarioAnalise")
                .append(" ,a.usr_codregistro as usuarioRegistro, a.nac_analise as analiseNaoConformidade")
                .append(" ,a.nac_conclusao as conclusaoNaoConformidade, a.nac_dataconclusao as dataConclusaoNaoConformidade");
        // Situation codes map A to Aberta, N and L both to Análise, and C to Concluída; any other
        // code gives null. Conclusion types map S, C and P to Simples, Acão Corretiva and Ação
        // Preventiva. The sector branch repeats both mappings, and the sector-user branch repeats
        // only the situation one.
        sql.append(" ,(case when a.nac_situacao = '").append("A").append("' then 'Aberta' when a.nac_situacao = '").append("N").append("' then 'Análise'          ")
                .append(" when a.nac_situacao = '").append("C").append("' then 'Concluída' when a.nac_situacao = '").append("L").append("' then 'Análise' end ) as situacaoNaoConformidade            ")
                .append(" ,a.nac_dataanalise as dataAnaliseNaoConformidade, a.nac_datahoraconclusao as dataHoraConclusaoNaoConformidade ")
                .append(" ,a.nac_datahoraanalise as dataHoraAnaliseNaoConformidade")
                .append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t ")
                .append(" ,(case when a.nac_tipoconclusao = 'S' then 'Simples' when a.nac_tipoconclusao = 'C' then            ")
                .append("  'Acão Corretiva' when a.nac_tipoconclusao = 'P' then 'Ação Preventiva' end ) as tipoConclusaoNaoConformidade ")
                .append(" ,'' as tipoSetorNaoConformidade ")
                .append(getCamposAcoes())
                .append(" , '").append("R").append("' as tipoRelatorio, a.nac_codigo as codigoNaoConformidade, '' as siglaSetor                               ")
                .append(" ,(case when req.req_urgente is true then 'Sim' else 'Não' end) as requisicaoUrgente                           ")
                .append(" ,a.nac_identificadorconclusao as identificadorConclusao, a.nac_descricaoprocedencia descricaoProcedencia      ")
                .append(" ,")
                .append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ")
                .append(", NULL as critica ")
                .append(" ,onc.onc_codigo as codigoOrigemNaoConformidade,  onc.onc_descricao as descricaoOrigemNaoConformidade")
                .append(" ,tc.tcf_codigo as codigoTipoNaoConformidade,  tc.tcf_descricao as tipoNaoConformidade ")

                .append(" from naoconformidade a                                                                                        ")
                .append(" left join requisicaonaoconformidade rnc on rnc.fil_codigo = a.fil_codigo and rnc.nac_codigo = a.nac_codigo    ")
                .append(" left join naoconformidadelote ncl on ncl.fil_codigo = a.fil_codigo and ncl.nac_codigo = rnc.nac_codigo        ")
                .append(" left join procedencianaoconformidade pnc on pnc.fil_codigo = a.fil_codigo and pnc.pnc_codigo = a.pnc_codigo\t ")
                .append(" left join requisicao req on req.fil_codigo = a.fil_codigo and req.req_codigo = rnc.req_codigo                 ")
                .append(" left join convenios con on con.fil_codigo = a.fil_codigo and con.con_codigo = req.con_codigo                  ")
                .append(" left join paciente pac on pac.fil_codigo = a.fil_codigo and pac.pac_codigo = req.pac_codigo                   ")
                .append(" left join medico med on a.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ")
                .append(" left join origemnaoconformidade onc on a.fil_codigo = onc.fil_codigo and a.onc_codigo = onc.onc_codigo ")
                .append(" left join tiponaoconformidade tc on tc.fil_codigo = a.fil_codigo and tc.tcf_codigo = a.tcf_codigo        ")
                .append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ")
                .append(" where a.fil_codigo = ").append(Variaveis.filialPadrao)
                .append(" and a.nac_codigo = ").append(codigoNcf)
                .append(" order by codigoNaoConformidadeChave, codigoRequisicao, tipoSetorNaoConformidade, codigoSetor)");

        return sql.toString();
    }

    /**
     * Sector branch ('S'): one row per sector entry of the record, with sector code, name,
     * abbreviation, responsible user and role, while the requisition columns are typed nulls or
     * empty strings. Its key is code + 1, so these rows sort after the requisition rows.
     */
    private String getSqlSetores(Integer codigoNcf) {
        StringBuilder sql = new StringBuilder();
        // usuarioNotificado gathers the user codes in setoresnaoconformidadeusuario for the same
        // record and sector entry into one comma-separated string. Users 3 and 7 give "3,7" or
        // "7,3", since no order is set, and an entry with no users gives null. Sector roles map R,
        // N and S to Responsável, Notificado and Envolvido.
        sql.append(" (select distinct (a.nac_codigo + 1) as codigoNaoConformidadeChave, a.nac_data as dataNaoConformidade")
                .append(" ,cast(null as timestamp) as dataLeitura ")
                .append(" ,a.nac_datahora as dataHoraNaoConformidade, a.usr_codigo as usuarioNaoConformidade")
                .append(" ,a.pnc_codigo as codigoProcedencia, pnc.pnc_descricao as nomeProcedencia")
                .append(" ,cast(NULL as integer) as codigoRequisicao, cast(NULL as integer) as codigoConvenio")
                .append(" ,'' as razaoSocialConvenio, '' as fantasiaConvenio")
                .append(" ,cast(NULL as integer) as codigoPaciente, '' as nomePaciente, '' as crmMedico")
                .append(" ,'' as nomeMedico, cast(NULL as date) as dataRequisicao, set.set_codigo as codigoSetor")
                .append(" ,set.set_descricao as descricaoSetor, snc.usr_codresponsavelsetor as usuarioResponsavelSetor")
                .append(" ,(select  Array_to_string(Array_agg(usr_codigo) , ',') from")
                .append(" setoresnaoconformidadeusuario notificado where  notificado.nac_codigo = a.nac_codigo")
                .append(" and snc.sna_codigo = notificado.sna_codigo) AS usuarioNotificado")
                .append(" , a.nac_registro as descricaoNaoConformidade ")
                .append("  ,(case when nac_urgente is true then 'Sim' else 'Não' end) as urgente")
                .append(" ,a.usr_codconclusao as usuarioConclusao, a.usr_codanalise as usuarioAnalise")
                .append(" ,a.usr_codregistro as usuarioRegistro, a.nac_analise as analiseNaoConformidade")
                .append(" ,a.nac_conclusao as conclusaoNaoConformidade, a.nac_dataconclusao as dataConclusaoNaoConformidade")
                .append(" ,(case when a.nac_situacao = '").append("A").append("' then 'Aberta' when a.nac_situacao = '").append("N").append("' then 'Análise'          ")
                .append(" when a.nac_situacao = '").append("C").append("' then 'Concluída' when a.nac_situacao = '").append("L").append("' then 'Análise' end ) as situacaoNaoConformidade            ")
                .append(" ,a.nac_dataanalise as dataAnaliseNaoConformidade, a.nac_datahoraconclusao as dataHoraConclusaoNaoConformidade ")
                .append(" ,a.nac_datahoraanalise as dataHoraAnaliseNaoConformidade")
                .append(" ,(case when a.nac_tipoconclusao = 'S' then 'Simples' when a.nac_tipoconclusao = 'C' then")
                .append("  'Acão Corretiva' when a.nac_tipoconclusao = 'P' then 'Ação Preventiva' end ) as tipoConclusaoNaoConformidade ")
                .append(" ,(case when snc.sna_tipo = 'R' then 'Responsável' when snc.sna_tipo = 'N' then 'Notificado'")
                .append(" when snc.sna_tipo = 'S' then 'Envolvido' end) as tipoSetorNaoConformidade ")
                .append(getCamposAcoes())
                .append(" , '").append("S").append("' as tipoRelatorio, a.nac_codigo as codigoNaoConformidade, set.set_sigla as siglaSetor")
                .append(" ,'' as requisicaoUrgente, a.nac_identificadorconclusao as identificadorConclusao")
                .append(" ,a.nac_descricaoprocedencia descricaoProcedencia")
                .append(" ,")
                .append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ")
                .append(", NULL as critica ")
                .append(" ,onc.onc_codigo as codigoOrigemNaoConformidade,  onc.onc_descricao as descricaoOrigemNaoConformidade")
                .append("       ,tn.tcf_codigo as codigoTipoNaoConformidade ")
                .append("       ,tn.tcf_descricao as tipoNaoConformidade ")
                .append(" from naoconformidade a")
                .append(" left join setoresnaoconformidade snc on snc.fil_codigo = a.fil_codigo and snc.nac_codigo = a.nac_codigo")
                .append(" left join naoconformidadelote ncl on ncl.fil_codigo = a.fil_codigo and ncl.nac_codigo = a.nac_codigo")
                .append(" left join procedencianaoconformidade pnc on pnc.fil_codigo = a.fil_codigo and pnc.pnc_codigo = a.pnc_codigo")
                .append(" left join setores set on set.fil_codigo = a.fil_codigo and set.set_codigo = snc.set_codigo ")
                .append(" left join origemnaoconformidade onc on a.fil_codigo = onc.fil_codigo and a.onc_codigo = onc.onc_codigo ")
                .append(" LEFT JOIN tiponaoconformidade tn on a.fil_codigo = tn.fil_codigo and a.tcf_codigo = tn.tcf_codigo ")
                .append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ")
                .append(" where a.fil_codigo = ").append(Variaveis.filialPadrao)
                .append(" and a.nac_codigo = ").append(codigoNcf)
                .append(" order by codigoNaoConformidadeChave, codigoRequisicao, tipoSetorNaoConformidade, codigoSetor)");

        return sql.toString();
    }

    /**
     * Sector-user branch ('N'): one row per user record in setoresnaoconformidadeusuario, reached
     * through its sector entry, with the user's read time. Its key is code + 2, so these rows sort
     * last. It is the only branch whose critica column is filled, by getCampoCritica, and its
     * sector name and responsible user are left empty.
     */
    private String getSqlSetoresUsuario(Integer codigoNcf) {
        StringBuilder sql = new StringBuilder();
        // date_trunc cuts the read time to whole seconds, so 10:15:42.831 becomes 10:15:42.
        sql.append(" (select distinct (a.nac_codigo + 2) as codigoNaoConformidadeChave, a.nac_data as dataNaoConformidade")
                .append(" ,date_trunc('second', sncfu.snu_dataleitura ) as dataLeitura ")
                .append(" ,a.nac_datahora as dataHoraNaoConformidade, a.usr_codigo as usuarioNaoConformidade")
                .append(" ,a.pnc_codigo as codigoProcedencia, pnc.pnc_descricao as nomeProcedencia")
                .append(" ,cast(NULL as integer) as codigoRequisicao, cast(NULL as integer) as codigoConvenio")
                .append(" ,'' as razaoSocialConvenio, '' as fantasiaConvenio")
                .append(" ,cast(NULL as integer) as codigoPaciente, '' as nomePaciente, '' as crmMedico")
                .append(" ,'' as nomeMedico, cast(NULL as date) as dataRequisicao, set.set_codigo as codigoSetor")
                .append(" ,'' as descricaoSetor, '' as usuarioResponsavelSetor")
                .append(" , '' AS usuarioNotificado")
                .append(" , a.nac_registro as descricaoNaoConformidade ")
                .append(" ,(case when nac_urgente is true then 'Sim' else 'Não' end) as urgente")
                .append(" ,a.usr_codconclusao as usuarioConclusao, a.usr_codanalise as usuarioAnalise")
                .append(" ,a.usr_codregistro as usuarioRegistro, a.nac_analise as analiseNaoConformidade")
                .append(" ,a.nac_conclusao as conclusaoNaoConformidade, a.nac_dataconclusao as dataConclusaoNaoConformidade")
                .append(" ,(case when a.nac_situacao = '").append("A").append("' then 'Aberta' when a.nac_situacao = '").append("N").append("' then 'Análise'          ")
                .append(" when a.nac_situacao = '").append("C").append("' then 'Concluída' when a.nac_situacao = '").append("L").append("' then 'Análise' end ) as situacaoNaoConformidade ")
                .append(" ,a.nac_dataanalise as dataAnaliseNaoConformidade, a.nac_datahoraconclusao as dataHoraConclusaoNaoConformidade ")
                .append(" ,a.nac_datahoraanalise as dataHoraAnaliseNaoConformidade")
                .append(" ,cast(null as varchar) as tipoConclusaoNaoConformidade ")
                .append(" ,cast(null as varchar) as tipoSetorNaoConformidade ")
                .append(getCamposAcoes())
                .append(" , '").append("N").append("' as tipoRelatorio, a.nac_codigo as codigoNaoConformidade, '' as siglaSetor                    ")
                .append(" ,'' as requisicaoUrgente, a.nac_identificadorconclusao as identificadorConclusao")
                .append(" ,a.nac_descricaoprocedencia descricaoProcedencia")
                .append(" ,")
                .append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ")
                .append(getCampoCritica())
                .append(" ,onc.onc_codigo as codigoOrigemNaoConformidade,  onc.onc_descricao as descricaoOrigemNaoConformidade")
                .append("       ,tn.tcf_codigo as codigoTipoNaoConformidade ")
                .append("       ,tn.tcf_descricao as tipoNaoConformidade ")
                .append(" from naoconformidade a")
                .append(" left join setoresnaoconformidade snc on snc.fil_codigo = a.fil_codigo and snc.nac_codigo = a.nac_codigo")
                .append(" left join setoresnaoconformidadeusuario sncfu on sncfu.fil_codigo = a.fil_codigo and sncfu.nac_codigo = a.nac_codigo and sncfu.sna_codigo = snc.sna_codigo ")
                .append(" left join naoconformidadelote ncl on ncl.fil_codigo = a.fil_codigo and ncl.nac_codigo = snc.nac_codigo")
                .append(" left join procedencianaoconformidade pnc on pnc.fil_codigo = a.fil_codigo and pnc.pnc_codigo = a.pnc_codigo")
                .append(" left join setores set on set.fil_codigo = a.fil_codigo and set.set_codigo = snc.set_codigo ")
                .append(" left join origemnaoconformidade onc on a.fil_codigo = onc.fil_codigo and a.onc_codigo = onc.onc_codigo ")
                .append(" LEFT JOIN tiponaoconformidade tn on a.fil_codigo = tn.fil_codigo and a.tcf_codigo = tn.tcf_codigo ")
                .append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ")
                .append(" where a.fil_codigo = ").append(Variaveis.filialPadrao)
                .append(" and a.nac_codigo = ").append(codigoNcf)
                .append(" order by codigoNaoConformidadeChave, codigoRequisicao, tipoSetorNaoConformidade, codigoSetor)");

        return sql.toString();
    }

    /**
     * Returns the critica column with a leading comma so it can follow the previous column. It
     * joins every distinct critique of the record's sector entries with a newline; the Java "\n"
     * puts a real line break inside the SQL literal. It refers to alias a of the enclosing query,
     * and with no critiques the value is null.
     */
    private String getCampoCritica() {
        StringBuilder sql = new StringBuilder();
        sql.append(" , (select  array_to_string(array_agg(distinct snc.sna_critica), '\n' ) from setoresnaoconformidade snc where snc.fil_codigo = a.fil_codigo and snc.nac_codigo = a.nac_codigo) as critica");
        return sql.toString();
    }

    /**
     * Returns seven correlated subquery columns, each starting with a comma, that aggregate the
     * entries in acoesnaoconformidade of the record aliased a in the enclosing query. The same
     * text is used in all three branches, so every row of one record carries identical action
     * data; with no actions, every one of these columns is null.
     */
    private String getCamposAcoes() {
        StringBuilder sql = new StringBuilder();
        // The first six columns use distinct aggregates, so a repeated value appears once; the
        // first five join with commas and read acoesnaoconformidade directly. Each action time is
        // rendered as dd-MM-yyyy followed by HH12:MI. The sixth gets action names through a left
        // join to acaonaoconformidade. The seventh joins description, analysis and action name per
        // action with ', ' and separates actions with '<html><br>'. Because || yields null when
        // any part is null and array_to_string skips nulls, an action missing any of the three
        // parts is left out of that seventh column.
        sql.append(" ,(select array_to_string(array_agg(distinct anc.anc_codigo) , ',')  from acoesnaoconformidade anc where anc.fil_codigo = a.fil_codigo and anc.nac_codigo = a.nac_codigo ) as codigoAcaoNaoConformidade ")
                .append(" ,(select array_to_string(array_agg(distinct anc.usr_codigo) , ',')   from acoesnaoconformidade anc where anc.fil_codigo = a.fil_codigo and anc.nac_codigo = a.nac_codigo) as usuarioAcaoNaoConformidade ")
                .append(" ,(select array_to_string(array_agg(distinct to_char(anc.acn_datahora, 'dd-MM-yyyy')|| ' '|| to_char(anc.acn_datahora, 'HH12:MI') ), ',') from acoesnaoconformidade anc where anc.fil_codigo = a.fil_codigo and anc.nac_codigo = a.nac_codigo) as dataHoraAcaoNaoConformidade ")
                .append(" ,(select array_to_string(array_agg(distinct anc.acn_analise) , ',')  from acoesnaoconformidade anc where anc.fil_codigo = a.fil_codigo and anc.nac_codigo = a.nac_codigo)  as analiseAcaoNaoConformidade ")
                .append(" ,(select array_to_string(array_agg(distinct anc.acn_descricaoacao) , ',') from acoesnaoconformidade anc where anc.fil_codigo = a.fil_codigo and anc.nac_codigo = a.nac_codigo) as descricaoAnaliseAcaoNaoConformidade ")
                .append(" ,(select array_to_string(array_agg(distinct nc.anc_descricao) , ',') ")
                .append(" from acoesnaoconformidade anc ")
                .append(" left join acaonaoconformidade nc on anc.fil_codigo = nc.fil_codigo")
                .append(" and anc.anc_codigo = nc.anc_codigo")
                .append(" where anc.fil_codigo = a.fil_codigo ")
                .append(" and anc.nac_codigo = a.nac_codigo").append(") as descricaoAcaoNaoConformidade ")
                .append(" ,(select array_to_string(array_agg( anc.acn_descricaoacao || ', ' ||  anc.acn_analise  || ', ' || nc.anc_descricao) ,  '<html><br>'  )")
                .append(" from acoesnaoconformidade anc ")
                .append(" left join acaonaoconformidade nc on anc.fil_codigo = nc.fil_codigo ")
                .append("and anc.anc_codigo = nc.anc_codigo  ")
                .append("where  anc.fil_codigo = a.fil_codigo ")
                .append("and anc.nac_codigo = a.nac_codigo ) as descricaoAcaoAnaliseNaoConformidade ");

        return sql.toString();
    }

}
