/*
 * Prints a collection notice for a single receivable/payable title. The screen offers a search
 * filter for picking the title; printing builds one SQL query that joins the title with its
 * patient, entity or insurer record, its nota fiscal, series, users and branch. Each result row is
 * converted field by field into a grid model whose columns are camposRelatorio. The report layout
 * XML is then loaded from relatoriosistema and both are handed to Gerador. There are two entry
 * paths. The no-argument imprimirPressionado reads the filter and previews inside panelCentro. The
 * String overload temporarily sets the shared codigoReceberPagar field, which makes the same
 * method take the code from that field and skip the preview settings.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.relatorio.Gerador;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Report frame that registers itself as its own print listener, so the base frame's print action
 * lands in imprimirPressionado().
 */
public class RelatorioAvisoCobranca extends FrmRelPadrao implements ImprimirRelatorioListener {
    
    /**
     * Key of the title filter on the screen, also reused as the name of the single parameter
     * passed to the report generator.
     */
    private static final String FILTRO_RECEBER_PAGAR = "filtroReceberPagar";
    /**
     * Fields describing the registered party. Each name must match an alias in the select, because
     * the row loop reads result columns by these labels.
     */
    private static final String[] camposCadastros = new String[]{
         "codigoCadastro","fantasiaCadastro",
         "nomeSocialPaciente",
         "razaoSocialCadastro",
         "foneCadastro",
         "enderecoCadastro",
         "numeroEnderecoCadastro",
         "tipoLogradouroCadastro",
         "faxCadastro",
         "complementoCadastro",
         "cepCadastro",
         "codigoCidadeCadastro",
         "nomeCidadeCadastro",
         
    };
    
    /**
     * Branch fields from Constantes followed by title, tax and nota fiscal fields. dataPorExtenso
     * is the only one the code fills itself instead of reading it from the query.
     */
    private static final String[] camposRecPag = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
            "codigoReceberPagar",
            "dataHoraReceberPagar",
            "dataVencimentoReceberPagar",
            "valorReceberPagar",
            "tipoJurosReceberPagar",
            "tipoReceberPagar",
            "tipoDocumentoReceberPagar",
            "numeroDocumentoReceberPagar",
            "valorTaxaReceberPagar",
            "numeroParcelaReceberPagar",
            "codigoDocumentoReceberPagar",
            "dataDocumentoReceberPagar",
            "dataProcessamentoReceberPagar",
            "observacaoReceberPagar",
            "tipoCadastroReceberPagar",
            "codigoUsuarioReceberPagar",
            "nomeUsuarioReceberPagar",
            "codigoUsuarioCancelamentoReceberPagar",
            "nomeUsuarioCancelamentoReceberPagar",
            "dataCancelamentoReceberPagar",
            "situacaoReceberPagar",
            "valorJuroReceberPagar",
            "valorMultaReceberPagar",
            "valorComTaxaReceberPagar",
            "valorAcrescimoReceberPagar",
            "valorDescontoReceberPagar",
            "percentualMultaReceberPagar",
            "percentualJuroReceberPagar",
            "percentualAcrescimoReceberPagar",
            "percentualAcrescimoReceberPagar",
            "codigoSerie",
            "descricaoSerie",
            "valorIrrfReceberPagar",
            "percentualIrrfReceberPagar",
            "valorIssReceberPagar",
            "percentualIssReceberPagar",
            "valorPisReceberPagar",
            "percentualPisReceberPagar",
            "valorCsllReceberPagar",
            "percentualCsllReceberPagar",
            "valorCofinsReceberPagar",
            "percentualCofinsReceberPagar",
            "valorInssReceberPagar",
            "percentualInssReceberPagar",
            "dataCompetenciaReceberPagar",
            "valorImpostosReceberPagar",
            "valorTaxaTotalReceberPagar",
            "numeroNotaFiscal",
            "situacaoNotaFiscal",
            "serieNotaFiscal",
            "valorTotalReceberPagar",
            "dataPorExtenso",
            "estadoCadastro",
            "isEletronica"
    });

    /**
     * Full field list. Its order fixes the model's column order, and it is also the list given to
     * the report configurator. Any name the loop reads from the result set but that has no
     * matching alias makes the JDBC lookup throw, which ends the print in the error dialog.
     */
    protected static final String[] camposRelatorio = ArraysUtil.concatenar(camposCadastros, camposRecPag);
    
    /**
     * When non-null, the code of the title to print directly instead of the filter value. It is
     * only set for the duration of imprimirPressionado(String).
     */
    public String codigoReceberPagar = null;
    
    /** Creates a new instance of RelatorioAvisoCobranca */
    public RelatorioAvisoCobranca(boolean montaTela) {
        
        // With montaTela false, no bar, filter or listener is built, but the instance can still
        // print a given title through imprimirPressionado(String).
        if(montaTela){

            montaBarraDescricao("Relatório de aviso de cobrança", "Impressão/Reimpressão de avisos de cobrança", "relatorios/rel_financeiro_movimento_aviso_cobranca.jpg");
            // Registra este frame como ouvinte da impressão.
            adicionaRelatorioListener(this);

            // Adiciona filtro da conta receber
            adicionaFiltroComPesquisa(FILTRO_RECEBER_PAGAR, "Conta Receber",10 , new ActionListener() {
                // Search button handler. It opens the title search, and a cancelled search returns
                // null and leaves the filter untouched.
                public void actionPerformed(ActionEvent e) {
                    try {
                        Hashtable pesq = Pesquisas.tituloAvisoCobranca(Laboratorio.getInstancia());
                        if (pesq == null) {
                            return;
                        }
                        // The chosen row's rpg_codigo must come back as an Integer for this cast.
                        // The title is reloaded through the service, and only a title it finds has
                        // its code written into the filter.
                        ReceberPagarBean bean = (ReceberPagarBean) new ReceberPagarService().get(String.valueOf((Integer)pesq.get("rpg_codigo")));
                        if (bean != null) {
                            setFiltroComPesquisa(FILTRO_RECEBER_PAGAR, String.valueOf(bean.getCodigo()));
                        }
                    } catch (Exception ex) {
                        // Lookup failures are shown in an error dialog instead of propagating out
                        // of the Swing event.
                        ErrorLogger.mostraMensagem(RelatorioAvisoCobranca.this, ex.getMessage(), ex.getStackTrace(), "RelatorioAvisoCobranca");
                    }
                }
            }, 1);

            // Module codes for configuration and access. The access code also selects the layout
            // row in relatoriosistema when printing.
            setModuloConfigurar(getModuloConfigurar());
            setModuloAcesso(getModuloAcesso());
            setCamposConfigurador(camposRelatorio);
        }
    }

    /**
     * Prints a given title without touching the filter. A null code only warns. Otherwise the code
     * is stored in the field so the no-argument method picks it up, then reset to null so later
     * screen prints go back to the filter.
     */
    public void imprimirPressionado(String codigoReceberPagar){
        if(codigoReceberPagar == null){
            Funcoes.mensagem(this, "O título não pôde ser impresso.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        this.codigoReceberPagar = codigoReceberPagar;
        imprimirPressionado();
        this.codigoReceberPagar = null;
    }
    
    /**
     * Main print path, in this order: validate the title code, build and run the title query,
     * convert the rows into the model, fetch the layout XML, then run the generator. Every failure
     * branch re-enables the print button.
     */
    public void imprimirPressionado() {
        
        // In the screen path the filter must hold text; both null and an empty string warn and
        // stop here.
        if (codigoReceberPagar == null && (getFiltroComPesquisa(FILTRO_RECEBER_PAGAR) == null || getFiltroComPesquisa(FILTRO_RECEBER_PAGAR).length() == 0)) {
            Funcoes.mensagem(this, "Nenhum título foi selecionado.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }

        long codigoTitulo;
        try {
            // A directly given code takes priority over the filter. Surrounding spaces are
            // trimmed, so " 123 " gives 123, while "12a" raises NumberFormatException, which is
            // shown before the method stops.
            String textoCodigo = (codigoReceberPagar == null) ? getFiltroComPesquisa(FILTRO_RECEBER_PAGAR) : codigoReceberPagar;
            codigoTitulo = Long.parseLong(textoCodigo.trim());
        } catch (NumberFormatException ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
            return;
        }

        // Wait cursor for the query and generation. The early returns above never set it, so they
        // need no reset.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // One builder holds the whole title query and is cleared later and reused for the layout
        // query.
        StringBuilder buf = new StringBuilder();
        buf.append("select ");
        /*Números*/
        buf.append("a.rpg_valor as valorReceberPagar, ");
        buf.append("a.rpg_taxa as valorTaxaReceberPagar, ");
        buf.append("a.rpg_valortotal as valorTotalReceberPagar, ");
        buf.append("a.rpg_valoracrescimo as valorAcrescimoReceberPagar, ");
        // A missing discount is read as 0 instead of null.
        buf.append("COALESCE(a.rpg_valordesconto, 0) as valorDescontoReceberPagar, ");
        buf.append("a.rpg_codigo as codigoReceberPagar, ");
        buf.append("a.rpg_datahora as dataHoraReceberPagar, ");
        buf.append("a.rpg_vencimento as dataVencimentoReceberPagar, ");
        buf.append("a.rpg_competencia as dataCompetenciaReceberPagar, ");
        buf.append("a.rpg_tipojuros as tipoJurosReceberPagar, ");
        buf.append("a.rpg_tipo as tipoReceberPagar, ");
        buf.append("a.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
        buf.append("a.rpg_numerodocumento as numeroDocumentoReceberPagar, ");
        buf.append("a.rpg_parcela as numeroParcelaReceberPagar, ");
        buf.append("a.rpg_codigodocumento as codigoDocumentoReceberPagar, ");
        buf.append("a.rpg_datadocumento as dataDocumentoReceberPagar, ");
        buf.append("a.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
        buf.append("a.rpg_obs as observacaoReceberPagar, ");
        buf.append("a.rpg_tipocadastro as tipoCadastroReceberPagar, ");
        buf.append("usrrecpag.usr_codigo as codigoUsuarioReceberPagar, ");
        buf.append("usrrecpag.usr_nome as nomeUsuarioReceberPagar, ");
        buf.append("usuariocancela.usr_codigo as codigoUsuarioCancelamentoReceberPagar, ");
        buf.append("usuariocancela.usr_nome as nomeUsuarioCancelamentoReceberPagar, ");
        buf.append("a.rpg_datacancelado as dataCancelamentoReceberPagar, ");
        buf.append("a.rpg_situacao as situacaoReceberPagar, ");
        // Plain sum, so a null value or a null taxa makes this column null.
        buf.append("a.rpg_valor + a.rpg_taxa as valorComTaxaReceberPagar, ");
        buf.append("a.rpg_valorjuro as valorJuroReceberPagar, ");
        buf.append("a.rpg_valormulta as valorMultaReceberPagar, ");
        buf.append("a.rpg_valoracrescimo as valorAcrescimoReceberPagar, ");
        buf.append("a.rpg_percentualmulta as percentualMultaReceberPagar, ");
        buf.append("a.rpg_percentualjuro as percentualJuroReceberPagar, ");
        buf.append("a.rpg_percentualacrescimo as percentualAcrescimoReceberPagar, ");
        buf.append("a.rpg_percentualdesconto as percentualDescontoReceberPagar, ");
        //Variaveis de impostos
        buf.append("a.rpg_irrfvalor as valorIrrfReceberPagar, ");
        buf.append("a.rpg_irrfpercentual as percentualIrrfReceberPagar, ");
        buf.append("a.rpg_issvalor as valorIssReceberPagar, ");
        buf.append("a.rpg_isspercentual as percentualIssReceberPagar, ");
        buf.append("a.rpg_pisvalor as valorPisReceberPagar, ");
        buf.append("a.rpg_pispercentual as percentualPisReceberPagar, ");
        buf.append("a.rpg_csllvalor as valorCsllReceberPagar, ");
        buf.append("a.rpg_csllpercentual as percentualCsllReceberPagar, ");
        buf.append("a.rpg_cofinsvalor as valorCofinsReceberPagar, ");
        buf.append("a.rpg_cofinspercentual as percentualCofinsReceberPagar, ");
        buf.append("a.rpg_inssvalor as valorInssReceberPagar, ");
        buf.append("a.rpg_insspercentual as percentualInssReceberPagar, ");
        // Taxes come from the linked nota fiscal when nfi_codigo is set, and from the title's own
        // columns otherwise. A null addend counts as 0.
        buf.append("COALESCE( ");
        buf.append("    (case when a.nfi_codigo is null then ");
        // Example without a nota fiscal: irrf 10.00, iss null and pis 5.00, with the rest null,
        // gives 15.00. The outer COALESCE only matters if the whole CASE yields null.
        buf.append("          COALESCE(a.rpg_irrfvalor, 0) + COALESCE(a.rpg_issvalor, 0) + COALESCE(a.rpg_pisvalor, 0) + COALESCE(a.rpg_csllvalor, 0) + COALESCE(a.rpg_cofinsvalor, 0) + COALESCE(a.rpg_inssvalor, 0) ");//Cálculo caso não seja um documento fiscal
        buf.append("     else ");
        buf.append("          COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0) + COALESCE(nfi.nfi_pisvalor, 0) + COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + COALESCE(nfi.nfi_inssvalor, 0) ");//Cálculo caso seja um documento fiscal
        buf.append("    end), 0) as valorImpostosReceberPagar, ");
        //Fim das variaveis de impostos
        buf.append("COALESCE(a.rpg_valormulta, 0) + COALESCE(a.rpg_valoracrescimo, 0) + COALESCE(a.rpg_valorjuro, 0) as valorTaxaTotalReceberPagar, ");
        buf.append("a.ser_codigo as codigoSerie, s.ser_descricao as descricaoSerie, ");
        
        // Code of the registered party chosen by the title's type code: 'O' takes con_codigo, 'P'
        // takes pac_codigo, and every other value, listed or not, takes ent_codigo.
        buf.append("case ");
        buf.append("  when a.rpg_tipocadastro = '").append("O").append("' then a.con_codigo ");
        buf.append("  when a.rpg_tipocadastro = '").append("P").append("' then a.pac_codigo ");
        buf.append("  when a.rpg_tipocadastro = '").append("U").append("' then a.ent_codigo ");
        buf.append("  when a.rpg_tipocadastro = '").append("F").append("' then a.ent_codigo ");
        buf.append("  when a.rpg_tipocadastro = '").append("C").append("' then a.ent_codigo ");
        buf.append("  when a.rpg_tipocadastro = '").append("R").append("' then a.ent_codigo ");
        buf.append("  else a.ent_codigo ");
        buf.append("end as codigoCadastro ");
        // The name and contact columns choose their source by which foreign key is filled, not by
        // type. The patient comes first, then the entity, and the insurer otherwise, so a title
        // with both pac_codigo and ent_codigo shows the patient's data.
        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_nome ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fantasia ");
        buf.append("  \t\t\t\t\telse con.con_fantasia ");
        buf.append("\t\t\t end as fantasiaCadastro ");

        // Para paciente: nome social
        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_nomesocial ");
        buf.append("  \t\t\t\t\telse '' ");
        buf.append("\t\t\t end as nomeSocialPaciente ");
        
        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_nome ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_razaosocial ");
        buf.append("  \t\t\t\t\telse con.con_razao ");
        buf.append("\t\t\t end as razaoSocialCadastro ");

        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_fone ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fone ");
        buf.append("  \t\t\t\t\telse con.con_fone ");
        buf.append("\t\t\t end as foneCadastro ");

        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_endereco ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_endereco ");
        buf.append("  \t\t\t\t\telse con.con_endereco ");
        buf.append("\t\t\t end as enderecoCadastro ");

        // Number and street type have no insurer branch, so they come out null when neither
        // patient nor entity code is set.
        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_numeroendereco ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_numeroendereco ");
        buf.append("\t\t\t end as numeroEnderecoCadastro ");
        
        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_tipologradouroendereco ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_tipologradouroendereco ");
        buf.append("\t\t\t end as tipoLogradouroCadastro ");

        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_fax ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fax ");
        buf.append("  \t\t\t\t\telse con.con_fax ");
        buf.append("\t\t\t end as faxCadastro ");

        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_complemento ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_complemento ");
        buf.append("  \t\t\t\t\telse con.con_complemento ");
        buf.append("\t\t\t end as complementoCadastro ");

        // The city code comes straight from the party row, while the city name and state below
        // come from the city joins, which are also restricted by type.
        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.cid_codigo ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.cid_codigo ");
        buf.append("  \t\t\t\t\telse con.cid_codigo ");
        buf.append("\t\t\t end as codigoCidadeCadastro ");

        // cidp is joined only for type 'P', cidc only for 'O' and cide for any other type. A name
        // therefore appears only when the key chosen here agrees with the title's type.
        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then cidp.cid_nome ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then cide.cid_nome ");
        buf.append("  \t\t\t\t\telse cidc.cid_nome ");
        buf.append("\t\t\t end as nomeCidadeCadastro ");

        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then cidp.cid_uf ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then cide.cid_uf ");
        buf.append("  \t\t\t\t\telse cidc.cid_uf ");
        buf.append("\t\t\t end as estadoCadastro ");

        buf.append("      ,case ");
        buf.append("            when a.pac_codigo is not null then pac.pac_cep ");
        buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_cep ");
        buf.append("  \t\t\t\t\telse con.con_cep ");
        buf.append("\t\t\t end as cepCadastro, ");
        buf.append("nfi.nfi_numero as numeroNotaFiscal, ");
        buf.append("nfi.ser_codigo as serieNotaFiscal, ");
        buf.append("nfi.nfi_situacao as situacaoNotaFiscal, ");
        // True when the linked nota fiscal has an RPS number. When the number is missing or no
        // nota fiscal is linked, the test gives false.
        buf.append(" nfi.nfi_numerorps IS NOT NULL as isEletronica, ");
        // Branch header data for the report, read from the title's own branch.
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");


        buf.append("from receberpagar a ");
        
        buf.append("left join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo ");
        buf.append("left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
        // Party, series and nota fiscal joins all match on fil_codigo as well as on their code, so
        // records are looked up within the title's branch.
        buf.append("left join series s on a.fil_codigo = s.fil_codigo and a.ser_codigo = s.ser_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
        buf.append("left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");
        buf.append("left join notafiscal nfi on (a.fil_codigo = nfi.fil_codigo and a.nfi_codigo = nfi.nfi_codigo) ");

        // The type condition sits in the ON clause of a left join, so a non-matching type only
        // leaves that city alias null instead of dropping the title row.
        buf.append("left join cidades cidp on (a.fil_codigo = cidp.fil_codigo and pac.cid_codigo = cidp.cid_codigo and a.rpg_tipocadastro = '").append("P").append("')");
        buf.append("left join cidades cidc on (a.fil_codigo = cidc.fil_codigo and con.cid_codigo = cidc.cid_codigo and a.rpg_tipocadastro = '").append("O").append("')");
        buf.append("left join cidades cide on (a.fil_codigo = cide.fil_codigo and ent.cid_codigo = cide.cid_codigo and a.rpg_tipocadastro NOT IN('").append("P").append("', '").append("O").append("'))");
        
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

        // Both branches filter by the current default branch and the parsed code. Because
        // codigoTitulo is a long, only digits are appended to the SQL here.
        if (codigoReceberPagar == null) {
            buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("   and a.rpg_codigo = ").append(codigoTitulo);
        } else {
            buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("   and a.rpg_codigo = ").append(codigoTitulo);
        }
        // Only titles in situation 'V' are printed; any other situation returns no rows and ends
        // in the "no data" warning.
        buf.append(" and a.rpg_situacao = '").append("V").append("'");

        // One statement serves both queries and is always closed in the finally block.
        Statement st = Conexao.getStatement();

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // An empty result warns and re-enables the button without reaching the layout query.
            if (rs.next()) {

                // Column names are the field names themselves, so findColumn(name) maps each field
                // back to its own index in the row.
                ModeloGridTable modelo = new ModeloGridTable(camposRelatorio) {
                    @Override
                    public String getColumnName(int column) {
                        return colunas[column];
                    }
                };
                // A do-while loop, because the rs.next() above has already positioned the cursor
                // on the first row.
                do {
                    Object[] linha = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        
                        // Each field gets a conversion. Type and situation codes become labels
                        // through Tipos, money fields are read as float, dataPorExtenso is
                        // computed, and everything else is copied as returned.
                        if(camposRelatorio[i].equals("tipoReceberPagar")){
                            linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoReceberPagar(rs.getString(camposRelatorio[i]));
                        }else if(camposRelatorio[i].equalsIgnoreCase("tipoLogradouroCadastro")){
                            linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLogradouroDescricao(rs.getString(camposRelatorio[i]));
                        }else if( camposRelatorio[i].equals("valorTotalReceberPagar") ||
                                    camposRelatorio[i].equals("valorReceberPagar") ||
                                    camposRelatorio[i].equals("valorTaxaTotalReceberPagar")
                                ){
                            // JDBC getFloat returns 0 for SQL NULL, so a missing total or value
                            // prints as 0.
                            linha[modelo.findColumn(camposRelatorio[i])] = rs.getFloat(camposRelatorio[i]);
                        }else if(camposRelatorio[i].equals("valorDescontoReceberPagar")){
                             linha[modelo.findColumn(camposRelatorio[i])] = rs.getFloat(camposRelatorio[i]);
                                
                        }else if(camposRelatorio[i].equals("valorImpostosReceberPagar")){
                             linha[modelo.findColumn(camposRelatorio[i])] = rs.getFloat(camposRelatorio[i]);

                        }else if(camposRelatorio[i].equals("tipoDocumentoReceberPagar")){
                            linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoDocumento(rs.getString(camposRelatorio[i]));
                        }else if(camposRelatorio[i].equals("situacaoReceberPagar")){
                            linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoReceberPagar(rs.getString(camposRelatorio[i]));
                        }else if(camposRelatorio[i].equals("tipoCadastroReceberPagar")){
                            linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoCadastro(rs.getString(camposRelatorio[i]));
                        }else if(camposRelatorio[i].equals("situacaoNotaFiscal")){
                            // The nota fiscal situation label also depends on whether the note is
                            // electronic, read from the isEletronica column of the same row.
                            linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoNotaFiscal(rs.getString(camposRelatorio[i]), rs.getBoolean("isEletronica"));
                        }else if(camposRelatorio[i].equals("dataPorExtenso")){
                            // Today's date from the local clock, written out in words. It is not a
                            // query column, so every row gets the same value.
                            linha[modelo.findColumn(camposRelatorio[i])] = Funcoes.dataPorExtenso(new Date(), true);
                        }else{
                            linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                        }
                    }
                    // Adiciona a linha ao modelo de dados
                    modelo.addLine(linha);
                } while (rs.next());

                if (modelo != null && modelo.getRowCount() > 0) {
                    // Pega o arquivo XML.
                    buf.delete(0, buf.length());
                    // Layout XML keyed by the access module code. Running this on the same
                    // statement closes the title result set, which is why it comes only after the
                    // row loop has finished.
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());
                    rs = Conexao.executeQuery(st, buf.toString());

                    if (rs.next()) {
                        // Printer name taken from the local parameters.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        // Screen path: the preview is embedded in panelCentro at 50% zoom, and
                        // closing it clears the panel and re-enables printing. The direct path
                        // sets none of these, so the generator runs with its own defaults.
                        if (codigoReceberPagar == null) {
                            gerador.setPai(panelCentro);
                            gerador.setPreVisualizar(true);
                            gerador.setZoomPreVisualizar(50f/100f);
                            gerador.setAcaoFechar(new Runnable() {
                                public void run() {
                                    panelCentro.removeAll();
                                    panelCentro.repaint();
                                    RelatorioAvisoCobranca.this.habilitaBotaoImprimir(true);
                                }
                            });
                        }

                        // The only report parameter is the current filter text. In the direct path
                        // this is whatever the screen filter holds, which can be empty.
                        Map<String, Object> parametros = new HashMap<String, Object>();
                        parametros.put(FILTRO_RECEBER_PAGAR, getFiltroComPesquisa(FILTRO_RECEBER_PAGAR));
                        gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                        // Revalidate so the preview just added to panelCentro is laid out and
                        // shown.
                        if (codigoReceberPagar == null) {
                            panelCentro.revalidate();
                        }
                    } else {
                        // With no layout row nothing is printed and no message is shown; only the
                        // button comes back.
                        habilitaBotaoImprimir(true);
                    }
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any failure in the queries, the conversion or the generator is shown in a dialog,
            // and printing is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            // The statement is closed on success and on failure alike.
            Conexao.fecharStatement(st);
        }
        // The cursor is reset after both normal completion and a caught exception.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Fixed access module code. Long.parseLong drops the leading zero, so "0852200100" becomes
     * 852200100.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0852200100");
    }

    /**
     * Fixed configuration module code, parsed the same way to 852200101.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0852200101");
    }
}
