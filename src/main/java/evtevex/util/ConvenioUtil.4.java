package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConvenioUtil {

    /**
     * Convenience overload that owns its Statement. It opens one, delegates, and closes it in
     * finally, even when the query throws.
     */
    public static DadosConvenios getDadosConvenios(String filial, int codigo) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            return getDadosConvenios(filial, codigo, st);
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    // Loads the agreement for the given branch and code, with its related lookups,
    // and builds a DadosConvenios object from it; returns null when not found.
    public static DadosConvenios getDadosConvenios(String filial, int codigo, Statement st) throws SQLException {
        // Done first so that an invalid branch fails with SQLException before any SQL is built.
        String codigoFilial = numeroFilial(filial);
        StringBuilder buf = new StringBuilder();
        buf.append("select a.con_codigo, a.con_fantasia, a.con_maskcart, a.col_codigo, a.des_codigo, a.con_razao, a.con_nrexames, a.lay_codigo, ");
        buf.append("b.des_descricao, c.col_descricao, a.tpe_codigo, d.tpe_tipocbhpm, a.con_valorch, a.con_tpcalcch, a.con_cobrexame, a.con_cobrmaterial,");
        buf.append("a.con_percpgto, a.con_bonus, a.con_acrescimo, a.con_informarmat, a.con_titdep, a.con_norma, a.con_maskcart, a.con_adicionalminimorequisicao, ");
        buf.append("a.con_validadeguia, a.con_codigoguia, a.con_diasvalidade, a.con_proibido, a.con_percpgtomaterial, a.con_minimorequisicao, ");
        buf.append("a.con_qtdecolunas, a.con_imprimircomprovante, a.con_imprimircapa, a.con_imprimiranexo, a.con_imprimiranexocobranca, a.con_imprimirrecibo, a.con_imprimirprotocolo, ");
        buf.append(" a.con_imprimirguia, a.con_imprimiretqcoleta, a.con_imprimiretqtriagem, a.con_imprimirtermo, ");
        buf.append("a.con_mudardatafatura, a.con_descontoporte, a.con_descontouco, a.con_acrescimoporte, a.con_acrescimouco, a.con_examesporguia, ");
        buf.append("a.con_cnpjcpf, a.con_exigevalidadecarteira, a.con_exigenomeplano, a.con_exigeunidadesaude, a.con_reajuste, a.con_precosdiferenciados, a.con_tpcalcfatu ");
        // COALESCE makes a NULL policy type arrive as 'N', so `tipoPolitica` is never null.
        buf.append(" , COALESCE(a.con_tipopolitica, '").append("N").append("') as con_tipopolitica, a.con_bloqueiopolitica, a.con_valorcota, a.con_valorcredito, a.con_zerarpolitica ");
        // These COALESCE calls turn NULL flags into false in the query itself. `con_descexame` in
        // particular decides whether the discount query runs.
        buf.append(" ,a.con_perguntarpercbalcao, COALESCE(a.con_descexame, false) as con_descexame, COALESCE(a.con_gerarguiarequisicao, false) as con_gerarguiarequisicao ");
        buf.append(" ,a.con_ignorardestinoestacao, a.con_ignorarcoletaestacao, a.con_contato, a.con_fone, a.con_integracaohospital,a.con_endereco, a.con_numeroendereco, a.con_tipologradouroendereco, a.con_apoiado, con_faturaeletronica, a.con_observ, a.con_email1, cid.cid_nome, cid.cid_uf ");
        buf.append(" ,bai.bai_codigo as codigoBairro, bai.bai_descricao as descricaoBairro, baicob.bai_codigo as codigoBairroCobranca, baicob.bai_descricao as descricaoBairroCobranca ");
        buf.append(" ,cidcob.cid_codigo as codigoCidadeCobranca, cidcob.cid_nome as descricaoCidadeCobranca, cidcob.cid_uf as ufCidadeCobranca ");
        buf.append(" ,a.con_tipopessoa, a.con_inscrest, a.con_inscmunic, a.cid_codigo, a.con_complemento, a.con_cep, a.con_fax, a.con_site ");
        buf.append(" ,a.con_tipologradouroendcobranca, a.con_endcobranca, a.con_numeroendcobranca, a.con_cepcobranca, COALESCE(a.con_exigircartaosus, false) as con_exigircartaosus ");
        buf.append(" ,a.con_configelegibilidade, a.con_configsolicitadotiss, a.con_configcancelartiss, a.con_pesquisarelegibilidade, a.con_solicitartiss, a.con_configstatustiss, a.con_statustiss, a.con_senhaweb, a.con_usaragendamentopolitica ");
        buf.append(" ,a.con_exigirvalorminimo, a.con_percvalorminimo, a.con_mascaratoken, a.con_exigirtoken, a.con_exigirtoken, a.con_mascaratoken");
        buf.append(", a.con_utilizarcasasdecimais, a.con_tipoarredondamentopreco, a.con_casasprecoexame, a.con_solicitarsenhatiss, a.con_configsolicitarsenhatiss, ");
        buf.append("  a.con_confirmartiss, a.con_configconfirmadotiss, a.con_cancelartiss,  a.con_configcancelartiss  ");
        buf.append(" from convenios a ");
        buf.append(" left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
        buf.append(" left join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo ");
        buf.append(" left join tabelaprecoexames d on a.fil_codigo = d.fil_codigo and a.tpe_codigo = d.tpe_codigo ");
        buf.append(" left join cidades cid on a.fil_codigo = cid.fil_codigo and a.cid_codigo = cid.cid_codigo ");
        buf.append(" left join cidades cidcob on a.fil_codigo = cidcob.fil_codigo and a.cid_codigo = cidcob.cid_codigo ");
        buf.append(" left join bairro bai on a.fil_codigo = bai.fil_codigo and a.bai_codigo = bai.bai_codigo ");
        buf.append(" left join bairro baicob on a.fil_codigo = baicob.fil_codigo and a.bai_codigo = baicob.bai_codigo ");
        // The query is built by concatenation. Only the normalized branch and the int code are
        // inserted, both as plain numbers.
        buf.append(" where a.fil_codigo = ").append(codigoFilial);
        buf.append("   and a.con_codigo = ").append(String.valueOf(codigo));
        ResultSet rs = st.executeQuery(buf.toString());

        // The filter is branch plus code, and only the first row is read. When nothing matches,
        // the method falls through to return null.
        if(rs != null && rs.next()) {
            int codConvenio = rs.getInt("con_codigo");
            String razao = rs.getString("con_razao");
            String fantasia = rs.getString("con_fantasia");
            String cnpj = rs.getString("con_cnpjcpf");
            int tabela = rs.getInt("tpe_codigo");
            BigDecimal ch = rs.getBigDecimal("con_valorch");
            String tipoCalculo = rs.getString("con_tpcalcch");
            // A SQL NULL in these money and flag columns is mapped explicitly to false or 0 rather
            // than left to the driver.
            boolean cobrarExame = rs.getString("con_cobrexame") != null ? rs.getBoolean("con_cobrexame") : false;
            boolean cobrarMaterial = rs.getString("con_cobrmaterial") != null ? rs.getBoolean("con_cobrmaterial") : false;
            double percentualBalcao = rs.getString("con_percpgto") != null ? rs.getDouble("con_percpgto") : 0;
            double percentualBalcaoMaterial = rs.getString("con_percpgtomaterial") != null ? rs.getDouble("con_percpgtomaterial") : 0;
            double bonus = rs.getString("con_bonus") != null ? rs.getDouble("con_bonus") : 0;
            double acrescimo = rs.getString("con_acrescimo") != null ? rs.getDouble("con_acrescimo") : 0;
            double acrescimoPorte = rs.getString("con_acrescimoporte") != null ? rs.getDouble("con_acrescimoporte") : 0;
            double acrescimoUCO = rs.getString("con_acrescimouco") != null ? rs.getDouble("con_acrescimouco") : 0;
            double descontoUCO = rs.getString("con_descontouco") != null ? rs.getDouble("con_descontouco") : 0;
            double descontoPorte = rs.getString("con_descontoporte") != null ? rs.getDouble("con_descontoporte") : 0;
            // -1 means no per-user discount limit was found. It stays -1 when `con_descexame` is
            // false, when no discount row matches, or when the maximum is NULL.
            double maxDesconto = -1;
            // Here NULL is detected through DBUtil.campoNull instead of a direct null check. A
            // NULL minimum becomes 0.
            double valorMinimoRequisicao = !DBUtil.campoNull(rs.getString("con_minimorequisicao")) ? rs.getDouble("con_minimorequisicao") : 0;
            double valorAdicionalMinimoRequisicao = !DBUtil.campoNull(rs.getString("con_adicionalminimorequisicao")) ? rs.getDouble("con_adicionalminimorequisicao") : 0;
            String codColeta = rs.getString("col_codigo");
            String descColeta = rs.getString("col_descricao");
            String codDestino = rs.getString("des_codigo");
            String descDestino = rs.getString("des_descricao");
            String titdep = rs.getString("con_titdep");
            String norma = rs.getString("con_norma");
            boolean informarMat = rs.getBoolean("con_informarmat");
            String matricula = rs.getString("con_maskcart");
            int qtdeExames = rs.getInt("con_nrexames");
            // A NULL layout becomes -1 rather than 0, so that "no layout" stays distinguishable
            // from a layout coded 0.
            int codigoLayout = (DBUtil.campoNull(rs.getString("lay_codigo")))? -1 : rs.getInt("lay_codigo");
            boolean validadeGuia = rs.getBoolean("con_validadeguia");
            boolean codigoGuia = rs.getBoolean("con_codigoguia");
            int dias = rs.getInt("con_diasvalidade");
            boolean proibido = rs.getBoolean("con_proibido");
            int qtdeColunasGuia = rs.getInt("con_qtdecolunas");
            boolean tipoCBHPM = rs.getBoolean("tpe_tipocbhpm");
            boolean imprimirComprovante = rs.getBoolean("con_imprimircomprovante");
            boolean imprimirAnexo = rs.getBoolean("con_imprimiranexo");
            boolean imprimirAnexoCobranca = rs.getBoolean("con_imprimiranexocobranca");
            boolean imprimirRecibo = rs.getBoolean("con_imprimirrecibo");
            boolean imprimirProtocolo = rs.getBoolean("con_imprimirprotocolo");
            boolean imprimirCapa = rs.getBoolean("con_imprimircapa");
            boolean imprimirGuia = rs.getBoolean("con_imprimirguia");
            boolean imprimirEtiquetaColeta = rs.getBoolean("con_imprimiretqcoleta");
            boolean imprimirEtiquetaTriagem = rs.getBoolean("con_imprimiretqtriagem");

            boolean imprimirTermoConsentimento = rs.getBoolean("con_imprimirtermo");
            boolean mudarFatura = rs.getBoolean("con_mudardatafatura");
            String tipoCalculoFatura = rs.getString("con_tpcalcfatu");
            boolean obrigaValidadeCarteira = rs.getBoolean("con_exigevalidadecarteira");
            boolean obrigaNomePlano = rs.getBoolean("con_exigenomeplano");
            boolean obrigaUnidadeSaude = rs.getBoolean("con_exigeunidadesaude");
            boolean precosDiferenciados = rs.getBoolean("con_precosdiferenciados");
            String indiceReajuste = rs.getString("con_reajuste");
            int examesPorGuia = rs.getInt("con_examesporguia");
            String tipoPolitica = rs.getString("con_tipopolitica");
            String bloqueioPolitica = rs.getString("con_bloqueiopolitica");
            String zerarPolitica = rs.getString("con_zerarpolitica");
            // The wrapper type does not bring null through. getInt and getDouble return 0 for SQL
            // NULL, so these hold 0 for missing values. The same applies to the city codes below.
            Integer valorCota = rs.getInt("con_valorcota");
            Double valorCredito = rs.getDouble("con_valorcredito");
            boolean perguntarPercentualBalcao = rs.getBoolean("con_perguntarpercbalcao");
            boolean descontoPorUsuario = rs.getBoolean("con_descexame");
            boolean gerarGuiaRequisicao = rs.getBoolean("con_gerarguiarequisicao");
            boolean ignorarColetaEstacao = rs.getBoolean("con_ignorarcoletaestacao");
            boolean ignorarDestinoEstacao = rs.getBoolean("con_ignorardestinoestacao");
            boolean isApoio = rs.getBoolean("con_apoiado");
            String observacao = rs.getString("con_observ");
            String hospital = rs.getString("con_integracaohospital");
            String eletronico = rs.getString("con_faturaeletronica");
            String endereco = rs.getString("con_endereco");
            String numeroEndereco = rs.getString("con_numeroendereco");
            String tipoLogradouroEndereco = rs.getString("con_tipologradouroendereco");

            String contato = rs.getString("con_contato");
            String telefone = rs.getString("con_fone");
            String email = rs.getString("con_email1");
            String cidade = rs.getString("cid_nome");
            String uf = rs.getString("cid_uf");
            String tipoPessoaConvenio = rs.getString("con_tipopessoa");
            String ieConvenio = rs.getString("con_inscrest");
            String inscricaoMunicipalConvenio = rs.getString("con_inscmunic");
            Integer codigoCidadeConvenio = rs.getInt("cid_codigo");
            String complementoEnderecoConvenio = rs.getString("con_complemento");
            String codigoBairroConvenio = rs.getString("codigoBairro");
            String descricaoBairroConvenio = rs.getString("descricaoBairro");
            String cepConvenio = rs.getString("con_cep");
            String faxConvenio = rs.getString("con_fax");
            String siteConvenio = rs.getString("con_site");
            Integer codigoCidadeCobrancaConvenio = rs.getInt("codigoCidadeCobranca");
            String descricaoCidadeCobrancaConvenio = rs.getString("descricaoCidadeCobranca");
            String ufCidadeCobrancaConvenio = rs.getString("ufCidadeCobranca");
            String tipoLogradouroEnderecoCobrancaConvenio = rs.getString("con_tipologradouroendcobranca");
            String enderecoCobrancaConvenio = rs.getString("con_endcobranca");
            String numeroEnderecoCobrancaConvenio = rs.getString("con_numeroendcobranca");
            String complementoEnderecoCobrancaConvenio = rs.getString("con_numeroendcobranca");
            String codigoBairroEnderecoCobrancaConvenio = rs.getString("codigoBairroCobranca");
            String descricaoBairroEnderecoCobrancaConvenio = rs.getString("descricaoBairroCobranca");
            String cepCobrancaConvenio = rs.getString("con_cepcobranca");
            boolean exigirCartaoSus = rs.getBoolean("con_exigircartaosus");
            String xmlConfigSolicitacaoProcedimento = rs.getString("con_configsolicitadotiss");
            String xmlConfigElegibilidade = rs.getString("con_configelegibilidade");
            rs.getString("con_configcancelartiss");
            boolean pesquisarElegibilidade = rs.getBoolean("con_pesquisarelegibilidade");
            boolean solicitarTiss = rs.getBoolean("con_solicitartiss");
            boolean solicitarAutorizacao = rs.getBoolean("con_statustiss");
            String xmlConfigAutorizacaoProcedimento = rs.getString("con_configstatustiss");
            String senhaWebConvenio = rs.getString("con_senhaweb");
            boolean usarAgendamentoPolitica = rs.getBoolean("con_usaragendamentopolitica");
            boolean exigirPagamentoMinimoRequisicao = rs.getBoolean("con_exigirvalorminimo");
            double percentualPagamentoMinimoRequisicao = rs.getDouble("con_percvalorminimo");
            boolean convenioUtilizarCasasDecimais = rs.getBoolean("con_utilizarcasasdecimais");
            int convenioTipoArredondamentoPreco = rs.getInt("con_tipoarredondamentopreco");
            int convenioCasasPrecoExame = rs.getInt("con_casasprecoexame");
            boolean pedirToken = rs.getBoolean("con_exigirtoken");
            String mascaraToken = rs.getString("con_mascaratoken");

            boolean solicitarTokenSenha = rs.getBoolean("con_solicitarsenhatiss");
            String configuracaoSolicitarTokenSenha = rs.getString("con_configsolicitarsenhatiss");
            boolean confirmarProcedimento = rs.getBoolean("con_confirmartiss");
            String configuracaoConfirmarProcedimento = rs.getString("con_configconfirmadotiss");
            boolean cancelarProcedimento = rs.getBoolean("con_cancelartiss");
            String configuracaoCancelarProcedimento = rs.getString("con_configcancelartiss");

            // Highest discount allowed to the logged-in user's type for this agreement
            if (descontoPorUsuario) {
                // The builder is cleared and reused for the second query. The main query text is
                // no longer needed once `rs` has been read.
                buf.delete(0, buf.length());
                buf.append("select max(c.cde_desconto) as maximo from usuario a ");
                buf.append("left join tipousuario b on a.tpu_codigo=b.tpu_codigo ");
                buf.append("left join conveniodesconto c on b.tpu_codigo = c.tpu_codigo ");
                // Single quotes in the login are doubled so the value stays inside the SQL string
                // literal. upper on both sides makes the user match case-insensitive.
                buf.append("where upper(a.usr_codigo)=upper('").append(Variaveis.login == null ? null : Variaveis.login.replace("'", "''")).append("') ");
                buf.append("and c.fil_codigo=").append(codigoFilial);
                buf.append(" and c.con_codigo=").append(String.valueOf(codigo));

                ResultSet rsMax = st.executeQuery(buf.toString());
                // An aggregate max always returns one row. When the user's type has no discount
                // rows for this agreement, `maximo` is NULL and `maxDesconto` stays -1.
                if(rsMax != null && rsMax.next()) {
                    if (!DBUtil.campoNull(rsMax.getString("maximo"))) {
                        maxDesconto = rsMax.getDouble("maximo");
                    }
                }
                rsMax.close();
            }

            // The constructor arguments are positional and many share a type. Reordering a local
            // here or in the DadosConvenios signature would swap values silently without a compile
            // error.
            DadosConvenios c = new DadosConvenios(codConvenio, fantasia, razao, cnpj, tabela, ch, tipoCalculo,
                    cobrarExame, percentualBalcao, bonus, acrescimo, maxDesconto, codColeta, codDestino, descColeta, descDestino,
                    matricula, informarMat, titdep, norma, qtdeExames, cobrarMaterial, codigoLayout,
                    validadeGuia, codigoGuia, dias, proibido, percentualBalcaoMaterial, valorMinimoRequisicao, valorAdicionalMinimoRequisicao, qtdeColunasGuia, tipoCBHPM,
                    mudarFatura, descontoPorte, descontoUCO, acrescimoPorte, acrescimoUCO, obrigaValidadeCarteira,
                    obrigaNomePlano, obrigaUnidadeSaude, precosDiferenciados, indiceReajuste, examesPorGuia, tipoCalculoFatura, tipoPolitica, bloqueioPolitica, zerarPolitica, valorCota, valorCredito,perguntarPercentualBalcao, descontoPorUsuario, gerarGuiaRequisicao, ignorarColetaEstacao,
                    ignorarDestinoEstacao, contato, telefone, email, cidade, uf, endereco, numeroEndereco, tipoLogradouroEndereco,
                    isApoio, observacao, eletronico, hospital, tipoPessoaConvenio, ieConvenio, inscricaoMunicipalConvenio, codigoCidadeConvenio, complementoEnderecoConvenio,
                    codigoBairroConvenio, descricaoBairroConvenio, cepConvenio, faxConvenio, siteConvenio, codigoCidadeCobrancaConvenio, descricaoCidadeCobrancaConvenio,
                    ufCidadeCobrancaConvenio, tipoLogradouroEnderecoCobrancaConvenio, enderecoCobrancaConvenio, numeroEnderecoCobrancaConvenio, complementoEnderecoCobrancaConvenio,
                    codigoBairroEnderecoCobrancaConvenio, descricaoBairroEnderecoCobrancaConvenio, cepCobrancaConvenio, exigirCartaoSus, xmlConfigSolicitacaoProcedimento, xmlConfigElegibilidade,
                    pesquisarElegibilidade, solicitarTiss, xmlConfigAutorizacaoProcedimento, solicitarAutorizacao, senhaWebConvenio, usarAgendamentoPolitica,
                    convenioUtilizarCasasDecimais, convenioTipoArredondamentoPreco, convenioCasasPrecoExame, pedirToken, mascaraToken);
            // Print options, the minimum-payment rule and the token and procedure configuration
            // are passed through setters after construction.
            c.setImprimirAnexo(imprimirAnexo);
            c.setImprimirComprovante(imprimirComprovante);
            c.setImprimirCapa(imprimirCapa);
            c.setImprimirRecibo(imprimirRecibo);
            c.setImprimirProtocolo(imprimirProtocolo);
            c.setImprimirAnexoCobranca(imprimirAnexoCobranca);
            c.setImprimirGuia(imprimirGuia);
            c.setImprimirEtiquetaColeta(imprimirEtiquetaColeta);
            c.setImprimirEtiquetaTriagem(imprimirEtiquetaTriagem);
            c.setImprimirTermoConsentimento(imprimirTermoConsentimento);
            c.setExigirPagamentoMinimoRequisicao(exigirPagamentoMinimoRequisicao);
            c.setPercentualPagamentoMinimoRequisicao(percentualPagamentoMinimoRequisicao);
            c.setSolicitarTokenSenha(solicitarTokenSenha);
            c.setConfiguracaoSolicitarTokenSenha(configuracaoSolicitarTokenSenha);
            c.setConfirmarProcedimento(confirmarProcedimento);
            c.setConfiguracaoConfirmarProcedimento(configuracaoConfirmarProcedimento);
            c.setCancelarProcedimento(cancelarProcedimento);
            c.setConfiguracaoCancelarProcedimento(configuracaoCancelarProcedimento);
            return c;
        }
        return null;
    }

    /**
     * Normalizes the branch code into a numeric SQL literal so that only digits reach the
     * concatenated queries. For example, " 007 " becomes "7". Text that is not a long integer,
     * including values past the long range, is reported as SQLException.
     */
    private static String numeroFilial(String filial) throws SQLException {
        // A null branch yields the literal null. The condition `fil_codigo = null` is never true
        // in SQL, so the lookup finds no row and the caller gets null.
        if (filial == null) {
            return "null";
        }
        try {
            return String.valueOf(Long.parseLong(filial.trim()));
        } catch (NumberFormatException e) {
            throw new SQLException("Filial inválida: " + filial);
        }
    }
}
