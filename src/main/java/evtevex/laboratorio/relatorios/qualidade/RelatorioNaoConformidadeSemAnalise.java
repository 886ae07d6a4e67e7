/*
 * Builds a report of non-conformity records that have no analysis text yet, filtered by sector,
 * involved and creating users, origin, provenance, type and a date range. The constructor
 * registers the filters and this object as its own print listener. When print is pressed,
 * imprimirPressionado gets the query from getSqlSetoresUsuario, which calls where to add the
 * filter conditions. It copies each result row into a grid model by the column names in campos,
 * loads the layout XML stored under getModuloAcesso, and passes the layout, rows and selected
 * filter values to Gerador for an embedded preview.
 */
package evtevex.laboratorio.relatorios.qualidade;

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

/**
 * Relatório das não conformidades sem análise
 */
public class RelatorioNaoConformidadeSemAnalise extends FrmRelPadrao implements ImprimirRelatorioListener{

    /**
     * filtro da data inicial
     */
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    /**
     * filtro da data final
     */
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    /**
     * filtro da lista de setores
     */
    private final String FILTRO_SETOR = "filtroSetor";
    /**
     * filtro da lista de usuario envolvido
     */
    private final String FILTRO_USUARIO = "filtroUsuario";
     /**
     * filtro da lista de usuario criação
     */
    private final String FILTRO_USUARIO_CRIACAO = "filtroUsuarioCriacao";
      /**
     * filtro da lista de origem não conformidade
     */
    private final String FILTRO_ORIGEM = "filtroOrigem";
      /**
     * filtro da lista de procedências
     */
    private final String FILTRO_PROCEDENCIA = "filtroProcedencia";

    /**
     * Key of the non-conformity type filter. The same key registers the filter, reads its
     * selection in where, and names its value in the report parameter map.
     */
    private final String FILTRO_TIPO_NAO_CONFORMIDADE = "filtroTipoNaoConformidade";

    /**
     * Campos utilizados para a exibição
     */
    private String[] campos =  ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,new String[]{
                "codigoNaoConformidade",
                "dataNaoConformidade",
                "dataHoraNaoConformidade",
                "usuarioNaoConformidade",
                "codigoProcedencia",
                "nomeProcedencia",
                "codigoRequisicao",
                "codigoConvenio",
                "codigoPaciente",
                "dataRequisicao",
                "codigoSetor",
                "descricaoSetor",
                "usuarioResponsavelSetor",
                "usuarioNotificado",
                "descricaoNaoConformidade",
                "urgente",
                "usuarioConclusao",
                "usuarioAnalise",
                "usuarioRegistro",
                "analiseNaoConformidade",
                "conclusaoNaoConformidade",
                "dataConclusaoNaoConformidade",
                "situacaoNaoConformidade",
                "dataAnaliseNaoConformidade" ,
                "dataHoraConclusaoNaoConformidade" ,
                "dataHoraAnaliseNaoConformidade" ,
                "tipoConclusaoNaoConformidade",
                "tipoSetorNaoConformidade",
                "codigoAcaoNaoConformidade",
                "descricaoAcaoNaoConformidade",
                "usuarioAcaoNaoConformidade",
                "dataHoraAcaoNaoConformidade",
                "analiseAcaoNaoConformidade",
                "tipoRelatorio",
                "codigoNaoConformidadeChave",
                "siglaSetor",
                "identificadorConclusao",           
                "descricaoProcedencia",     
                "critica",
                "codigoOrigemNaoConformidade",
                "descricaoOrigemNaoConformidade",
                "tipoNaoConformidade",
                "codigoTipoNaoConformidade"
    });
    
    /**
     * Builds the screen. It sets the header, registers the print listener and adds six list
     * filters and two date filters. Last it sets the module codes and the configurable column
     * list. The filter keys given here are the ones later read by getSelecionadosFiltro and
     * getFiltroData, so a key renamed here must also change in where and imprimirPressionado.
     */
    public RelatorioNaoConformidadeSemAnalise() {
        montaBarraDescricao(
                "Não conformidade sem análise",
                "Listagem das não conformidades sem análise",
                "relatorios/rel_qc_nc_rel_naoconformidade_analise.jpg"
        );

        adicionaRelatorioListener(this);

        // Lists set_codigo and set_descricao from setores, limited to the default branch. This
        // matches the branch condition that where places on the query.
        adicionaItemFiltro(FILTRO_SETOR,
                "Setor",
                "setores",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[] {"set_codigo", "set_descricao"},
                new String[] {"Código", "Descrição"},
                new int[]    {70,        0});

         // Both user filters list only active users from usuario. They stay separate because where
         // joins them with OR when both have selections and with AND otherwise.
         adicionaItemFiltro(FILTRO_USUARIO,
                "Usuário envolvido",
                "usuario",
                " usr_inativo = false ",
                1,
                new String[] {"usr_codigo", "usr_nome"},
                new String[] {"Código", "Nome"},
                new int[]    {70,        0});

          adicionaItemFiltro(FILTRO_USUARIO_CRIACAO,
                "Usuário criação",
                "usuario",
                " usr_inativo = false ",
                1,
                new String[] {"usr_codigo", "usr_nome"},
                new String[] {"Código", "Nome"},
                new int[]    {70,        0});


              // Origin choices come from origemnaoconformidade of the current branch. Where
              // matches them against onc.onc_codigo.
              adicionaItemFiltro(FILTRO_ORIGEM,
                "Origem",
                "origemnaoconformidade",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[] {"onc_codigo", "onc_descricao"},
                new String[] {"Código", "Descrição"},
                new int[]    {70,        0});



             // Provenance choices come from procedencianaoconformidade of the current branch.
             // Where matches them against pnc.pnc_codigo.
             adicionaItemFiltro(FILTRO_PROCEDENCIA,
                "Procedência",
                "procedencianaoconformidade",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[] {"pnc_codigo", "pnc_descricao"},
                new String[] {"Código", "Descrição"},
                new int[]    {70,        0});

          // Type choices come from tiponaoconformidade of the current branch. Where matches them
          // against a.tcf_codigo.
          adicionaItemFiltro(FILTRO_TIPO_NAO_CONFORMIDADE,
                "Tipo",
                "tiponaoconformidade",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[] {"tcf_codigo", "tcf_descricao"},
                new String[] {"Código", "Descrição"},
                new int[]    {70,        0});

        // A date filter left empty adds no bound, so the range can be open at either end.
        adicionaFiltroData(FILTRO_DATA_INICIAL,
                "Data inicial:");

        adicionaFiltroData(FILTRO_DATA_FINAL,
                "Data final:");

        // The access code also serves as rel_codigo when imprimirPressionado looks up the report
        // layout.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // The same campos array drives the columns read from the result set, so every entry must
        // exist as a column label in the query.
        setCamposConfigurador(campos);
    }

    /**
     * Runs the whole report. Every path that does not open a preview re-enables the print button
     * at once. After a successful preview, the button comes back only when the preview is closed,
     * through the close action set on the generator.
     */
    @Override
    public void imprimirPressionado() {
        // Wait cursor while the queries run; the finally block restores it on every path.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // One statement serves both queries. rsDados is read to the end before the layout query
        // runs, because executing again on a JDBC Statement closes its earlier ResultSet.
        Statement statement = Conexao.getStatement();

        // Each row added later is an Object array aligned index by index with campos.
        ModeloGridTable modeloImpressao = new ModeloGridTable(campos);

        try {
            StringBuilder sqlConsulta = new StringBuilder();
            sqlConsulta.append(getSqlSetoresUsuario());
            // Sorting by the non-conformity key and then the sector keeps all rows of one
            // non-conformity together for the layout. A record with two sectors yields at least
            // two adjacent rows.
            sqlConsulta.append(" order by codigoNaoConformidadeChave, codigoSetor");

            ResultSet rsDados = Conexao.executeQuery(statement, sqlConsulta.toString());

              // The first next() tests for an empty result. The do-while then reads the already
              // positioned row before advancing, so no row is skipped.
              if (rsDados.next()) {

                do {
                    Object[] linha = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                           // Reads by column label. A name in campos, including those from
                           // Constantes.CAMPOS_FILIAL, that the select does not produce makes
                           // getObject throw, and the catch block reports it.
                           linha[i] = rsDados.getObject(campos[i]);
                    }
                    modeloImpressao.addLine(linha);
                } while (rsDados.next());

            }

            // The layout is looked up only when at least one row was read. Otherwise the user gets
            // the no-data warning.
            if (modeloImpressao.getRowCount() > 0) {
                StringBuilder sqlRel = new StringBuilder();
                // With getModuloAcesso() returning 890000300, the lookup is rel_codigo =
                // 890000300.
                sqlRel.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                ResultSet rsLayout = Conexao.executeQuery(statement, sqlRel.toString());

                if (rsLayout.next()) {
                    // The printer comes from the local parameter impressoraRelatorio.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    // Values are keyed by the filter constants, so the layout can show the chosen
                    // filters by those names. Date values are passed as returned by getFiltroData.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_SETOR, getSelecionadosFiltroValores(FILTRO_SETOR,0,false,false));
                    parametros.put(FILTRO_USUARIO, getSelecionadosFiltroValores(FILTRO_USUARIO,0,false,false));
                    parametros.put(FILTRO_USUARIO_CRIACAO, getSelecionadosFiltroValores(FILTRO_USUARIO_CRIACAO,0,false,false));
                    parametros.put(FILTRO_ORIGEM, getSelecionadosFiltroValores(FILTRO_ORIGEM,0,false,false));
                    parametros.put(FILTRO_PROCEDENCIA, getSelecionadosFiltroValores(FILTRO_PROCEDENCIA,0,false,false));
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    parametros.put(FILTRO_TIPO_NAO_CONFORMIDADE, getSelecionadosFiltroValores(FILTRO_TIPO_NAO_CONFORMIDADE,0,false,false));

                    // The preview is drawn inside panelCentro at half zoom rather than sent
                    // straight to the printer.
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // When the preview closes, the panel is emptied and repainted and printing is
                    // enabled again. Without this the button would stay disabled after a
                    // successful run.
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    gerador.executar(rsLayout.getString("rel_xml"), modeloImpressao, parametros);

                    // Revalidation makes panelCentro lay out the preview component that executar
                    // placed in it.
                    panelCentro.revalidate();
                } else {
                    // A missing layout row still leaves the gathered data unused; only a warning
                    // is shown.
                    Funcoes.mensagem(getTopLevelAncestor(), "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(getTopLevelAncestor(), "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception e) {
            // Any failure while querying, reading columns or generating the report ends here. It
            // is printed, shown to the user, and the print button is enabled again.
            e.printStackTrace();
            ErrorLogger.mostraMensagem(getTopLevelAncestor(),
                    "Não foi possível gerar o relatório de não conformidade",
                    e.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            // Closing here covers both result sets, since both came from this statement.
            Conexao.fecharStatement(statement);
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
    * Monta o sql das não conformidades sem análise
    */
    private String getSqlSetoresUsuario(){
         // Builds the select with its joins and then lets where append the conditions. Left joins
         // keep a non-conformity that has no sector, action, provenance, origin or type, with
         // those columns null. DISTINCT merges rows that differ only in the sncu and usrEnv joins:
         // sncu is matched by non-conformity alone and its columns are not selected, so they only
         // serve the user filter. The requisition, covenant, patient and requisition date columns
         // are typed NULL constants, so the labels expected by campos exist.
         StringBuilder sql = new StringBuilder();
         // usuarioNotificado joins, with commas, the user codes tied to this record and this
         // sector row; users 3 and 7 give "3,7". Situation codes map A to Aberta, N to Análise, C
         // to Concluída and L to Em Análise. Conclusion types map S, C and P to Simples, Ação
         // Corretiva and Ação Preventiva. Sector types map R, N and S to Responsável, Notificado
         // and Envolvido. Any other code gives NULL. tipoRelatorio is always 'S'.
         sql.append(" select distinct a.nac_codigo as codigoNaoConformidadeChave, a.nac_data as dataNaoConformidade ")
         .append(" ,a.nac_datahora as dataHoraNaoConformidade, a.usr_codigo as usuarioNaoConformidade                            ")
         .append(" ,a.pnc_codigo as codigoProcedencia, pnc.pnc_descricao as nomeProcedencia                                      ")
         .append(" ,cast(NULL as integer) as codigoRequisicao, cast(NULL as integer) as codigoConvenio                                         ")
         .append(" ,cast(NULL as integer) as codigoPaciente ")
         .append(" , cast(NULL as date) as dataRequisicao, set.set_codigo as codigoSetor                    ")
         .append(" ,set.set_descricao as descricaoSetor, snc.usr_codresponsavelsetor as usuarioResponsavelSetor                  ")
        .append(" ,(select  Array_to_string(Array_agg(usr_codigo) , ',') from\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t ")
        .append(" setoresnaoconformidadeusuario notificado where  notificado.nac_codigo = a.nac_codigo\tand notificado.fil_codigo = a.fil_codigo ")
        .append(" and snc.sna_codigo = notificado.sna_codigo) AS usuarioNotificado ")
         .append(", a.nac_registro as descricaoNaoConformidade ")
         .append("  ,(case when nac_urgente is true then 'Sim' else 'Não' end) as urgente                                        ")
         .append(" ,a.usr_codconclusao as usuarioConclusao, a.usr_codanalise as usuarioAnalise                                   ")
         .append(" ,a.usr_codregistro as usuarioRegistro, a.nac_analise as analiseNaoConformidade                                ")
         .append(" ,a.nac_conclusao as conclusaoNaoConformidade, a.nac_dataconclusao as dataConclusaoNaoConformidade             ")
         .append(" \t\t,(case when a.nac_situacao = '").append("A")
         .append("' then 'Aberta' else case when a.nac_situacao = '").append("N").append("' then 'Análise'          ")
         .append("   \t\telse case when a.nac_situacao = '").append("C")
         .append("' then 'Concluída' else case when a.nac_situacao = '").append("L")
         .append("' then 'Em Análise' end end end end ) as situacaoNaoConformidade            ")
         .append(" ,a.nac_dataanalise as dataAnaliseNaoConformidade, a.nac_datahoraconclusao as dataHoraConclusaoNaoConformidade ")
         .append(" ,a.nac_datahoraanalise as dataHoraAnaliseNaoConformidade                                                      ")
         .append(" ,(case when a.nac_tipoconclusao = '").append("S")
         .append("' then 'Simples' else case when a.nac_tipoconclusao = '").append("C")
         .append("' then            ")
         .append("  'Acão Corretiva' else case when a.nac_tipoconclusao = '").append("P")
         .append("' then 'Ação Preventiva' end end end ) as tipoConclusaoNaoConformidade ")
         .append(" ,(case when snc.sna_tipo = '").append("R")
         .append("' then 'Responsável' else case when snc.sna_tipo = '").append("N")
         .append("' then 'Notificado' else    ")
         .append("  case when snc.sna_tipo = '").append("S")
         .append("' then 'Envolvido' end end end) as tipoSetorNaoConformidade, anc.anc_codigo as codigoAcaoNaoConformidade ")
         .append(" ,anc.acn_descricaoacao as descricaoAcaoNaoConformidade, anc.acn_datahora as dataHoraAcaoNaoConformidade       ")
         .append(" ,anc.acn_analise as analiseAcaoNaoConformidade, anc.usr_codigo as usuarioAcaoNaoConformidade \t\t\t\t\t\t\t\t ")
         .append(" , '").append("S").append("' as tipoRelatorio, a.nac_codigo as codigoNaoConformidade, set.set_sigla as siglaSetor                    ")
         .append(" , a.nac_identificadorconclusao as identificadorConclusao                              ")
         .append(" ,a.nac_descricaoprocedencia descricaoProcedencia \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   ")        .append(" ,")                                    
                .append("filial.fil_codigo as codigoFilial, ")
                .append("filial.fil_descricao as descricaoFilial, ")
                .append("filial.fil_cnpj as cnpjFilial, ")
                .append("filial.fil_endereco as enderecoFilial, ")
                .append("filial.fil_complemento as complementoFilial, ")
                .append("filial.fil_cep as cepFilial, ")
                .append("filial.fil_fone as foneFilial, ")
                .append("filial.fil_fax as faxFilial, ")
                .append("filial.fil_razaosocial as razaoSocialFilial, ")
                .append("filial.fil_cnes as CNESFilial, ")

                .append("cidadefilial.cid_codigo as codigoCidadeFilial, ")
                .append("cidadefilial.cid_nome as descricaoCidadeFilial, ")
                .append("cidadefilial.cid_uf as estadoCidadeFilial,")


                .append("bairrofilial.bai_codigo as codigoBairroFilial, ")
                .append("bairrofilial.bai_descricao as descricaoBairroFilial ")
            .append(" , snc.sna_critica as critica ")
            .append(" ,onc.onc_codigo as codigoOrigemNaoConformidade,  onc.onc_descricao as descricaoOrigemNaoConformidade")
             .append("       ,tn.tcf_descricao as tipoNaoConformidade ")
           .append("       ,tn.tcf_codigo as codigoTipoNaoConformidade ")

         .append(" from naoconformidade a                                                                                        ")
         .append(" left join setoresnaoconformidade snc on snc.fil_codigo = a.fil_codigo and snc.nac_codigo = a.nac_codigo     \t ")
            .append(" left join setoresnaoconformidadeusuario sncu on sncu.fil_codigo = a.fil_codigo and sncu.nac_codigo = a.nac_codigo     \t ")
         .append(" left join acoesnaoconformidade anc on anc.fil_codigo = a.fil_codigo and anc.nac_codigo = a.nac_codigo         ")
         .append(" left join naoconformidadelote ncl on ncl.fil_codigo = a.fil_codigo and ncl.nac_codigo = anc.nac_codigo        ")
         .append(" left join procedencianaoconformidade pnc on pnc.fil_codigo = a.fil_codigo and pnc.pnc_codigo = a.pnc_codigo\t ")
         .append(" left join setores set on set.fil_codigo = a.fil_codigo and set.set_codigo = snc.set_codigo\t\t\t\t             ")
         .append(" left join usuario usrCriou on usrCriou.fil_codigo = a.fil_codigo and usrCriou.usr_codigo = a.usr_codigo\t\t\t\t             ")
         .append(" left join origemnaoconformidade onc on a.fil_codigo = onc.fil_codigo and a.onc_codigo = onc.onc_codigo    ")
         .append(" left join usuario usrEnv on usrEnv.fil_codigo = a.fil_codigo and usrEnv.usr_codigo = sncu.usr_codigo\t\t\t\t             ")
          .append(" LEFT JOIN tiponaoconformidade tn on a.fil_codigo = tn.fil_codigo and a.tcf_codigo = tn.tcf_codigo ")

        .append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ")
                    .append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and ")
                    .append("filial.cid_codigo = cidadefilial.cid_codigo ")
                    .append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and ")
                    .append("filial.bai_codigo = bairrofilial.bai_codigo ");

         where(sql);
        // where runs after the last join and before the caller appends ORDER BY, so its conditions
        // fall in the only valid place.
        return sql.toString();
    }

    /**
    * Monta where
    */
    private void where(StringBuilder sql){

        // Selects the records without analysis. Null, an empty string and exactly one space all
        // count as missing, while any other text counts as analysed.
        sql.append(" where (a.nac_analise is null or  a.nac_analise = '' or a.nac_analise = ' ') ");


         // The branch condition is always applied. The joins already match every related table on
         // the same fil_codigo.
         sql.append(" and a.fil_codigo = ").append(Variaveis.filialPadrao);
        
        // The sector condition is added only when at least one sector is selected.
        String[] setores = getSelecionadosFiltro(FILTRO_SETOR,0);
        if (setores!= null && setores.length > 0){
            // This is a correlated subquery over the outer aliases a and snc. A row stays only
            // when the subquery returns a set_codigo from the selected list that is greater than
            // zero. If nothing matches, the subquery yields NULL, the comparison is not true, and
            // the row is dropped.
            sql.append(" AND ((select set_codigo from setoresnaoconformidade where fil_codigo = a.fil_codigo and nac_codigo = a.nac_codigo and set_codigo = snc.set_codigo ");
            // Appends the selected sector codes after the given prefix inside the subquery, ahead
            // of its limit clause.
            getSelecionadosFiltroValoresConcat(FILTRO_SETOR,0,sql," and set_codigo in ",false, false);
             // LIMIT 1 keeps the subquery scalar, so the comparison with zero cannot fail on more
             // than one row; the parenthesis closes the AND group.
             sql.append(" limit 1) > 0) ");
        }
    // quando os dois filtros de usuário são informados, eles são combinados com OR
        if(todoUserInformado()){
             getSelecionadosFiltroValoresConcat(FILTRO_USUARIO_CRIACAO,0,sql," and ( usrCriou.usr_codigo in ",false,true);
        }else{
            // With at most one user list set, the creator list stands as its own AND condition.
            getSelecionadosFiltroValoresConcat(FILTRO_USUARIO_CRIACAO,0,sql," and usrCriou.usr_codigo in ",false,true);
        }
        if(todoUserInformado()){
            // Completes the OR group opened for the creator list, matching users through the
            // setoresnaoconformidadeusuario join.
            getSelecionadosFiltroValoresConcat(FILTRO_USUARIO,0,sql," or usrEnv.usr_codigo in ",false,true);
             sql.append(" ) ");
        }else{
            // Without the OR group, the involved users list is an independent AND condition.
            getSelecionadosFiltroValoresConcat(FILTRO_USUARIO,0,sql," and usrEnv.usr_codigo in ",false,true);
        }


        // Origin, provenance and type selections each narrow the result with their own AND
        // condition.
        getSelecionadosFiltroValoresConcat(FILTRO_ORIGEM,0,sql," and onc.onc_codigo in ",false,true);
        getSelecionadosFiltroValoresConcat(FILTRO_PROCEDENCIA,0,sql," and pnc.pnc_codigo in ",false,true);
        getSelecionadosFiltroValoresConcat(FILTRO_TIPO_NAO_CONFORMIDADE,0,sql," and a.tcf_codigo in ",false,true);

        

        // Compares only the date part of nac_datahora, and both bounds include their own day. A
        // record stamped late on the final day is kept because the cast drops the time.
        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
            // The filter date is formatted as yyyy-MM-dd and quoted as a literal for the
            // comparison.
            sql.append(" and cast(a.nac_datahora as date ) >= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' ");
        }

        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
            sql.append(" and cast(a.nac_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append("' ");
        }
    }

    /**
     * True only when both user filters have at least one selection. A null or empty list on either
     * side gives false.
     */
    private boolean todoUserInformado(){
        String [] userCriacao = getSelecionadosFiltro(FILTRO_USUARIO_CRIACAO,0);
        String [] userEnvolvido = getSelecionadosFiltro(FILTRO_USUARIO,0);
        return !((userCriacao == null || userEnvolvido == null )|| (userCriacao.length == 0 || userEnvolvido.length == 0));
    }
    /**
     * Concatenates to "0890000300", which parses to 890000300. This serves as the access module
     * and as the layout key in relatoriosistema.
     */
    public static long getModuloAcesso() {
        return Long.valueOf("089" + "0000300");
    }

    /**
     * Parses to 890000301, one more than the access code, and is used as the configuration module.
     */
    public static long getModuloConfigurar() {
        return Long.valueOf("089" + "0000301");
    }
}
