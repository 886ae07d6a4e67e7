package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.laboratorio.util.faturamento.eletronico.tiss.DadosTiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.RegimeAtendimento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.TipoAtendimento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ValidaDoc;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

    /**
     * Stays null until assigned, and most methods read it directly, so it must be set before any
     * writer runs.
     */
    Registro config = null;

    /**
     * Writes one procedure in one of two layouts: above 3.00.01 a procedimentoExecutado block with
     * dataExecucao before procedimento, otherwise a procedimentos block with data after
     * procedimento. Tag order differs between them, so changes must keep each branch's order.
     */
    private void escreverProcedimentoExecutadoV1(String tagANS, DadosTiss reg, XMLStringBuilder retorno, HashMap<String, String> nomeExames, ResultSet rs, String codigoGuia, boolean isVersaoAcima30001, double valorTotalServicos) throws SQLException, XMLStringBuilderException {
        if (isVersaoAcima30001) {
            retorno.abrir(tagANS + ":procedimentoExecutado");

            if (config.getBoolean("utilizarDataColeta")) {
                // Uses the material date when present and falls back to the exam date when it is
                // null.
                retorno.escrever(tagANS + ":dataExecucao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_datamaterial") == null ? rs.getTimestamp("exr_data") : rs.getTimestamp("exr_datamaterial"))));
            } else {
                retorno.escrever(tagANS + ":dataExecucao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_data"))));
            }

            retorno.abrir(tagANS + ":procedimento");
            retorno.escrever(tagANS + ":codigoTabela", reg.addHashGuia(codigoGuia, rs.getString("tpe_tabelaans")));
            // The code has "-", "/", "\", ".", "," removed before testaTamanhoString is applied
            // with 10, so "40.30.102-6" becomes "40301026".
            retorno.escrever(tagANS + ":codigoProcedimento", reg.addHashGuia(codigoGuia, StringUtil.testaTamanhoString(StringUtil.limpaString(rs.getString("dtp_codamb"), new String[]{"-", "/", "\\", ".", ","}), 10)));
        } else {
            retorno.abrir(tagANS + ":procedimentos");
            retorno.abrir(tagANS + ":procedimento");
            retorno.escrever(tagANS + ":codigo", reg.addHashGuia(codigoGuia, StringUtil.testaTamanhoString(StringUtil.limpaString(rs.getString("dtp_codamb"), new String[]{"-", "/", "\\", ".", ","}), 10)));
            retorno.escrever(tagANS + ":tipoTabela", reg.addHashGuia(codigoGuia, rs.getString("tpe_tabelaans")));
        }

        // The lookup uses the raw dtp_codamb, not the cleaned code written above, so nomeExames
        // keys must match the database form. Without a match no description tag is written.
        if (nomeExames.containsKey(rs.getString("dtp_codamb"))) {
            String descricaoExame = nomeExames.get(rs.getString("dtp_codamb"));
            // Se a descricao do procedimento possuir mais que 60 caracteres, ela eh cortada.
            descricaoExame = descricaoExame.length() > 60 ? descricaoExame.substring(0, 59) : descricaoExame;
            retorno.escrever(tagANS + (isVersaoAcima30001 ? ":descricaoProcedimento" : ":descricao"), reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(descricaoExame)));
        }

        // Closes the procedimento opened in whichever branch ran above.
        retorno.fechar(tagANS + ":procedimento");

        // The older layout puts the date after procedimento, so this must stay between the close
        // above and the quantity below.
        if (!isVersaoAcima30001) {
            if (config.getBoolean("utilizarDataColeta")) {
                retorno.escrever(tagANS + ":data", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_datamaterial") == null ? rs.getTimestamp("exr_data") : rs.getTimestamp("exr_datamaterial"))));
            } else {
                retorno.escrever(tagANS + ":data", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_data"))));
            }
        }
        
        retorno.escrever(tagANS + (isVersaoAcima30001 ? ":quantidadeExecutada" : ":quantidadeRealizada"), reg.addHashGuia(codigoGuia, rs.getString("contagem")));
        retorno.escrever(tagANS + (isVersaoAcima30001 ? ":valorUnitario" : ":valor"), reg.addHashGuia(codigoGuia, Funcoes.limpaDecimal(Funcoes.formataDecimal(rs.getDouble("mediapreco")))));
        retorno.escrever(tagANS + ":valorTotal", reg.addHashGuia(codigoGuia, Funcoes.limpaDecimal(Funcoes.formataDecimal(rs.getDouble("total")))));
        // The closing tag must match the block opened at the top for the same version flag.
        retorno.fechar(tagANS + (isVersaoAcima30001 ? ":procedimentoExecutado" : ":procedimentos"));
    }

    private void escreverDiagnosticoAtendimento(String tagANS, DadosTiss reg, XMLStringBuilder retorno, String codigoGuia, String cid) throws XMLStringBuilderException {
        retorno.abrir(tagANS + ":diagnosticoAtendimento");
        retorno.abrir(tagANS + ":CID");
        retorno.escrever(tagANS + ":nomeTabela", reg.addHashGuia(codigoGuia, "CID-10"));
        if (config.getBoolean("enviarCID10SemMascara")) {
            // Removes ",", ".", "/", "-", so "A01.1" is sent as "A011".
            cid = StringUtil.limpaString(cid, new String[]{",", ".", "/", "-"});
        }
        retorno.escrever(tagANS + ":codigoDiagnostico", reg.addHashGuia(codigoGuia, cid));
        retorno.fechar(tagANS + ":CID");
        retorno.fechar(tagANS + ":diagnosticoAtendimento");
    }

    /**
     * The config parameter shadows the field, so this method reads only the passed Registro.
     */
    private void escreverDadosAtendimento(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, Registro config) throws SQLException, XMLStringBuilderException {
        String descTipoAtendimento = rs.getString("sit_tipoatendimento");
        String descIndicadorAcidente = config.getValor("indicadorAcidente").toString();

        retorno.abrir(tagANS + ":dadosAtendimento");

        // Se o tipo de atendimento do convenio estiver marcado no caddastro para
        // utilizar o tipo de atendimento colocado na situacao.
        String codigoTipoAtendimento = config.getValor("tipoAtendimento").toString();
        // When the agreement is set to use the situation's type, the situation's value is sent; an
        // empty value becomes null.
        if (codigoTipoAtendimento.equals(TipoAtendimento.TIPO_ATENDIMENTO_SITUACAO.getDescricao())) {
            codigoTipoAtendimento = !Funcoes.textoVazio(descTipoAtendimento) ? descTipoAtendimento : null;
            retorno.escrever(tagANS + ":tipoAtendimento", reg.addHashGuia(codigoGuia, codigoTipoAtendimento));
        } else {
            retorno.escrever(tagANS + ":tipoAtendimento", reg.addHashGuia(codigoGuia, TipoAtendimento.getCodigoPorTipoAtendimento(codigoTipoAtendimento)));
        }
        retorno.escrever(tagANS + ":indicacaoAcidente", reg.addHashGuia(codigoGuia, getCodigoIndicadorAcidente(descIndicadorAcidente)));
        
        // The regime tag exists only from 4.00.00. The situation's regime wins, and the
        // agreement's registration is used only when that is empty.
        if(isVersaoAcima(VersaoTiss.V_4_00_00)){
            // Utiliza o regime de atendimento da situacao; se estiver vazio,
            // utiliza o regime de atendimento do cadastro do convenio.
            String regimeAtendimento = rs.getString("sit_regimeatendimento");
            if (Funcoes.textoVazio(regimeAtendimento)) {
                regimeAtendimento = RegimeAtendimento.getRegimeAtendimentoPorCodigoEDescricao(config.getString("regimeAtendimento"))
                        .getCodigo();
            }
            retorno.escrever(tagANS + ":regimeAtendimento", reg.addHashGuia(codigoGuia, regimeAtendimento));

            // Boolean.valueOf is true only for "true", ignoring case; null or any other text
            // disables the tag.
            boolean enviaSaudeOcupacional = Boolean.valueOf(config.getString("enviarSaudeOcupacional"));
            String saudeOcupacional = rs.getString("sit_saudeocupacional");
            if (isVersaoAcima(VersaoTiss.V_4_00_00) && enviaSaudeOcupacional && !Funcoes.textoVazio(saudeOcupacional)) {
                retorno.escrever(tagANS + ":saudeOcupacional", reg.addHashGuia(codigoGuia, saudeOcupacional));
            }
        }
        retorno.fechar(tagANS + ":dadosAtendimento");
    }
    
    /**
     * The flag marks versions 3.01.00, 3.02.00 and 3.02.01, which wrap the contractor data in
     * contratadoExecutante. codigonaOperadora is written only outside them and only when
     * configured.
     */
    private void escreverDadosExecutante(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, boolean versao30100_30200_30201) throws SQLException, XMLStringBuilderException {
        retorno.abrir(tagANS + ":dadosExecutante");
        if (!versao30100_30200_30201 && !Funcoes.textoVazio(config.getString("codigoPrestadorNaOperadora").toString())) {
            retorno.escrever(tagANS + ":codigonaOperadora", reg.addHashGuia(codigoGuia, StringUtil.limpaString(config.getString("codigoPrestadorNaOperadora").toString(), new String[]{",", ".", "/", "-"})));
        }

        // Nas versoes 3.01.00, 3.02.00 e 3.02.01 os dados ficam dentro da tag contratadoExecutante.
        if (versao30100_30200_30201) {
            retorno.abrir(tagANS + ":contratadoExecutante");
        }

        if (versao30100_30200_30201) {

            // Se o cadastramento do convenio esta pedindo para utilizar o codigo do
            // prestador na operadora, preenche ele, caso contrario preenche o CNPJ.
            if (config.getBoolean("naoUtilizarCNPJPrestador")) {
                retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, config.getValor("codigoPrestadorNaOperadora").toString()));
            } else {
                // The agreement's CNPJ takes precedence over the branch's fil_cnpj.
                String cnpjContratado = limpaCNPJ(config.getValor("cnpjPrestadorNaOperadora").toString());
                if (Funcoes.textoVazio(cnpjContratado)) {
                    cnpjContratado = limpaCNPJ(rs.getString("fil_cnpj"));
                }

                // A CNPJ that is empty or fails ValidaDoc.checkDoc with type 7 is silently
                // omitted, and no other identifier replaces it.
                if (!Funcoes.textoVazio(cnpjContratado) && ValidaDoc.checkDoc(cnpjContratado, 7)) {
                    retorno.escrever(tagANS + ":cnpjContratado", reg.addHashGuia(codigoGuia, cnpjContratado));
                }
            }

            // nomeContratado is no longer sent from 4.00.00 on.
            if (!isVersaoAcima(VersaoTiss.V_4_00_00)) {
                retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(rs.getString("fil_razaosocial"))));
            }

            retorno.fechar(tagANS + ":contratadoExecutante");
        } else {
            if (!isVersaoAcima(VersaoTiss.V_4_00_00)) {
                retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(rs.getString("fil_razaosocial"))));
            }
        }

        // CNES is written in every version, after the optional contractor block.
        retorno.escrever(tagANS + ":CNES", reg.addHashGuia(codigoGuia, rs.getString("fil_cnes")));
        retorno.fechar(tagANS + ":dadosExecutante");
    }

    private void escreverDadosSolicitacao(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia) throws SQLException, XMLStringBuilderException {
        retorno.abrir(tagANS + ":dadosSolicitacao");

        // Se o convenio estiver configurado para utilizar a data da coleta,
        // ela eh colocada no lugar da data do exame.
        if (config.getBoolean("utilizarDataColeta")) {
            retorno.escrever(tagANS + ":dataSolicitacao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_datamaterial") == null ? rs.getTimestamp("exr_data") : rs.getTimestamp("exr_datamaterial"))));
        } else {
            retorno.escrever(tagANS + ":dataSolicitacao", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_data"))));
        }

        retorno.escrever(tagANS + ":caraterAtendimento", reg.addHashGuia(codigoGuia, "1")); // Caracter de atendimento 1 = Eletivo; 2 = Urgencia/Emergncia.

        if (config.getBoolean("enviarIndicacaoClinica") && !Funcoes.textoVazio(rs.getString("req_dclinicos"))) {
            retorno.escrever(tagANS + ":indicacaoClinica", reg.addHashGuia(codigoGuia, rs.getString("req_dclinicos")));
        }
        
        // ID Cobertura especial
        boolean enviarIDCobEspecial = Boolean.valueOf(config.getString("enviarIdCoberturaEspecial"));
        String idCoberturaEspecial = rs.getString("sit_idcoberturaespecial");
        // Sent only from 4.00.00, when the agreement enables it and the situation has a value.
        if (isVersaoAcima(VersaoTiss.V_4_00_00) && enviarIDCobEspecial && !Funcoes.textoVazio(idCoberturaEspecial)) {
            retorno.escrever(tagANS + ":indCobEspecial", reg.addHashGuia(codigoGuia, idCoberturaEspecial));
        }
        
        retorno.fechar(tagANS + ":dadosSolicitacao");
    }

    /**
     * Writes nothing for versions above 3.00.01.
     */
    private void escreverPrestadorExecutante(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, boolean isVersaoAcima30001) throws SQLException, XMLStringBuilderException {
        if (!isVersaoAcima30001) {
            retorno.abrir(tagANS + ":prestadorExecutante");
            retorno.abrir(tagANS + ":identificacao");

            // A null or empty fil_cnpj gives "", which forces the operator code below even when
            // adicionarCNPJOperadora is on.
            String cnpj = !DBUtil.campoNull(rs.getString("fil_cnpj")) ? StringUtil.limpaString(rs.getString("fil_cnpj"), new String[]{",", ".", "/", "-"}) : "";
            if (!Funcoes.textoVazio(cnpj) && config.getBoolean("adicionarCNPJOperadora")) {
                retorno.escrever(tagANS + ":CNPJ", reg.addHashGuia(codigoGuia, cnpj));
            } else {
                retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, StringUtil.limpaString(config.getString("codigoPrestadorNaOperadora").toString(), new String[]{",", ".", "/", "-"})));
            }

            retorno.fechar(tagANS + ":identificacao");
            retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("fil_razaosocial"))));
            // CNES is length-checked against 7 before its mask characters are removed.
            retorno.escrever(tagANS + ":numeroCNES", reg.addHashGuia(codigoGuia, StringUtil.limpaString(StringUtil.testaTamanhoString(rs.getString("fil_cnes"), 7), new String[]{",", ".", "/", "-"})));

            // The professional block is written only when nomeExecutante is set. The council
            // fields inside it are written as configured, even if empty.
            if (!Funcoes.textoVazio(config.getValor("nomeExecutante").toString())) {
                retorno.abrir(tagANS + ":profissionalExecutanteCompl");
                retorno.escrever(tagANS + ":nomeExecutante", reg.addHashGuia(codigoGuia, config.getValor("nomeExecutante").toString()));
                retorno.abrir(tagANS + ":conselhoProfissional");
                retorno.escrever(tagANS + ":siglaConselho", reg.addHashGuia(codigoGuia, config.getValor("conselhoExecutante").toString()));
                retorno.escrever(tagANS + ":numeroConselho", reg.addHashGuia(codigoGuia, config.getValor("codigoExecutante").toString()));
                retorno.escrever(tagANS + ":ufConselho", reg.addHashGuia(codigoGuia, config.getValor("ufExecutante").toString()));
                retorno.fechar(tagANS + ":conselhoProfissional");
                retorno.fechar(tagANS + ":profissionalExecutanteCompl");
            }

            retorno.fechar(tagANS + ":prestadorExecutante");
        }
    }
}
