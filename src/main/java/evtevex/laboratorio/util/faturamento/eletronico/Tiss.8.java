package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.Conselho;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.GrauParticipacao;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Electronic billing protocol named Tiss. Its settings live in a Registro, which is read from and
 * written back to XML by the two methods below.
 */
public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

    // Maps a state abbreviation to its numeric code; empty input maps to "EX" (abroad)
    public static String getCodigoTermoUF(String uf) {
        // The map is rebuilt on every call and holds the 27 state codes plus EX.
        HashMap<String, String> lista = new HashMap<String, String>();
        lista.put("RO", "11");
        lista.put("SE", "28");
        lista.put("AC", "12");
        lista.put("BA", "29");
        lista.put("AM", "13");
        lista.put("MG", "31");
        lista.put("RR", "14");
        lista.put("ES", "32");
        lista.put("PA", "15");
        lista.put("RJ", "33");
        lista.put("AP", "16");
        lista.put("SP", "35");
        lista.put("TO", "17");
        lista.put("PR", "41");
        lista.put("MA", "21");
        lista.put("SC", "42");
        lista.put("PI", "22");
        lista.put("RS", "43");
        lista.put("CE", "23");
        lista.put("MS", "50");
        lista.put("RN", "24");
        lista.put("MT", "51");
        lista.put("PB", "25");
        lista.put("GO", "52");
        lista.put("PE", "26");
        lista.put("DF", "53");
        lista.put("AL", "27");
        lista.put("EX", "98");
        if (Funcoes.textoVazio(uf)) {
            return lista.get("EX");
        } else {
            // The lookup is an exact match. Lower-case or unknown abbreviations such as "pr" or
            // "XX" return null.
            return lista.get(uf);
        }
    }
    
    /**
     * Maps a council abbreviation to its code for the given TISS version. Empty input and CRTH
     * both map to the OUT code, as do abbreviations that match no Conselho. Found codes are
     * zero-padded to two digits, e.g. code 6 gives "06". The OUT fallback is returned without
     * padding.
     */
    public static String getCodigoTermoConselho(String conselho,
                                                VersaoTiss versaoTiss) {
        if (Funcoes.textoVazio(conselho) ||
            conselho.equals(Conselho.CRTH.getSigla())) {
            return String.valueOf(Conselho.OUT.getCodigo());
        }
        Conselho cons = null;
        for (Conselho c : Conselho.values()) {
            if (conselho.equals(c.getSigla())) {
                cons = c;
                break;
            }
        }
        if (cons != null) {
            // versaoTiss is only dereferenced once an abbreviation has matched, so it must be
            // non-null whenever a known council is passed.
            if (versaoTiss.isVersaoMaior(VersaoTiss.V_4_00_00)) {
                return Funcoes.preencheZero(String.valueOf(cons.getCodigo()), 2);
            } else {
                // Below the V_4_00_00 threshold, only councils whose code is lower than OUT's are
                // sent as-is. Any other found council drops to the OUT code at the end.
                if (cons.getCodigo() < Conselho.OUT.getCodigo()) {
                    return Funcoes.preencheZero(String.valueOf(cons.getCodigo()), 2);
                }
            }
        }
        return String.valueOf(Conselho.OUT.getCodigo());
    }

    /**
     * Returns the first CID-10 code stored for the branch and request. Returns "" when either
     * argument is not numeric, when no row exists, or when the query fails.
     */
    private String pegaCodigoCid10(String filial, String requisicao) {
        Statement st = Conexao.getStatement();
        String retorno = "";
        try {
            // Both values go into the query unquoted, so only numeric codes are accepted
            if (!Funcoes.isNumeric(filial) || !Funcoes.isNumeric(requisicao)) {
                // This early return still passes through the finally block, so the statement is
                // closed on every path.
                return retorno;
            }
            StringBuilder buf = new StringBuilder("select c10_codigo from requisicaocid10 ");
            buf.append("where fil_codigo = ").append(filial);
            buf.append(" and req_codigo = ").append(requisicao);
            ResultSet rs = Conexao.executeQuery(st, buf);
            // Only the first row is read, and any further CID-10 codes for the same request are
            // ignored. A SQL NULL in the column gives null rather than "".
            if (rs.next()) {
                retorno = rs.getString("c10_codigo");
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers see the value of retorno at that
            // point.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Tiss (216)");
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    @Override
    public Registro parseXMLConfiguracao(String xml) {
        Registro r = new Registro();
        r.setValor("codigoPrestadorNaOperadora",
                   StringUtil.getValor(xml, "codigoPrestadorNaOperadora"));
        r.setValor("cnpjPrestadorNaOperadora",
                   StringUtil.getValor(xml, "cnpjPrestadorNaOperadora"));
        // When no CNPJ is configured, the provider code is used as the CNPJ, but only if its
        // cleaned form passes ValidaDoc.checkDoc with type 7.
        if (Funcoes.textoVazio(StringUtil.getValor(xml,
                                                   "cnpjPrestadorNaOperadora")) &&
            ValidaDoc.checkDoc(limpaCNPJ(StringUtil.getValor(xml,
                                                             "codigoPrestadorNaOperadora")),
                               7)) {
            // The stored value is the raw provider code, not the cleaned string that was
            // validated.
            r.setValor("cnpjPrestadorNaOperadora",
                       StringUtil.getValor(xml, "codigoPrestadorNaOperadora"));
        }
        r.setValor("registroANS", StringUtil.getValor(xml, "registroANS"));
        r.setValor("convenioRegistroANS",
                   StringUtil.getValor(xml, "convenioRegistroANS"));
        r.setValor("nomeArquivoTiss",
                   StringUtil.getValor(xml, "nomeArquivoTiss"));
        // Only "1", in any case, turns this flag on. registroToXML writes it back as "1"/"0",
        // unlike the other flags, which use "True"/"False".
        r.setValor("guiaAutomatica",
                   StringUtil.getValor(xml, "guiaAutomatica").equalsIgnoreCase("1") ?
                   true : false);
        r.setValor("adicionarGuiaOperadora",
                   StringUtil.getBoolean(xml, "adicionarGuiaOperadora"));
        r.setValor("adicionarCNPJOperadora",
                   StringUtil.getBoolean(xml, "adicionarCNPJOperadora"));
        r.setValor("solicitarLote", StringUtil.getBoolean(xml, "solicitarLote"));
        r.setValor("repetirGuiaOperadora",
                   StringUtil.getBoolean(xml, "repetirGuiaOperadora"));
        r.setValor("valorZeroGuiaPrincipal",
                   StringUtil.getBoolean(xml, "valorZeroGuiaPrincipal"));
        r.setValor("tamanhoGuia", StringUtil.getValor(xml, "tamanhoGuia"));
        r.setValor("enviarCRM", StringUtil.getBoolean(xml, "enviarCRM"));
        r.setValor("enviarCID10SemMascara",
                   StringUtil.getBoolean(xml, "enviarCID10SemMascara"));
        r.setValor("ignorarCodigoFilial",
                   StringUtil.getBoolean(xml, "ignorarCodigoFilial"));
        r.setValor("ignorarMilissegundos",
                   StringUtil.getBoolean(xml, "ignorarMilissegundos"));
        r.setValor("proibirGuiaRepetida",
                   StringUtil.getBoolean(xml, "proibirGuiaRepetida"));
        r.setValor("utilizarSADTInternado",
                   StringUtil.getBoolean(xml, "utilizarSADTInternado"));
        r.setValor("utilizarDataColeta",
                   StringUtil.getBoolean(xml, "utilizarDataColeta"));
        r.setValor("ignorarCodigoOperadoraMedico",
                   StringUtil.getBoolean(xml, "ignorarCodigoOperadoraMedico"));
        r.setValor("utilizarGuiaComoAutorizacao",
                   StringUtil.getBoolean(xml, "utilizarGuiaComoAutorizacao"));
        r.setValor("limparCaracteresGuia",
                   StringUtil.getBoolean(xml, "limparCaracteresGuia"));
        r.setValor("naoUtilizarCNPJPrestador",
                   StringUtil.getBoolean(xml, "naoUtilizarCNPJPrestador"));
        r.setValor("enviarReducaoAcrescimo",
                   StringUtil.getBoolean(xml, "enviarReducaoAcrescimo"));
        r.setValor("utilizarCpfCnpjPadrao",
                   StringUtil.getBoolean(xml, "utilizarCpfCnpjPadrao"));
        r.setValor("cpfCnpj", StringUtil.getValor(xml, "cpfCnpj"));
        r.setValor("naoUtilizarGrauParticipacao",
                   StringUtil.getBoolean(xml, "naoUtilizarGrauParticipacao"));
        r.setValor("assinarArquivoEletronico",
                   StringUtil.getBoolean(xml, "assinarArquivoEletronico"));
        r.setValor("enviarCaracteresMatricula",
                   StringUtil.getBoolean(xml, "enviarCaracteresMatricula"));
        r.setValor("enviarIndicacaoClinica",
                   StringUtil.getBoolean(xml, "enviarIndicacaoClinica"));
        r.setValor("ignorarCodigoExameAgrupamentoProcedimentos",
                   StringUtil.getBoolean(xml, "ignorarCodigoExameAgrupamentoProcedimentos"));

        // Defaults are written first and then overwritten only by non-empty XML values. Moving
        // these lines below the checks that follow would discard the configured values.
        r.setValor("versaoArquivo", VersaoTiss.V_2_02_01.getDescricao());
        r.setValor("ufExecutante", "PR");
        r.setValor("conselhoExecutante", "CRM");

        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "versaoArquivo"))) {
            r.setValor("versaoArquivo",
                   StringUtil.getValor(xml, "versaoArquivo"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "ufExecutante"))) {
            r.setValor("ufExecutante",
                   StringUtil.getValor(xml, "ufExecutante"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "conselhoExecutante"))) {
            r.setValor("conselhoExecutante",
                   StringUtil.getValor(xml, "conselhoExecutante"));
        }

        r.setValor("nomeExecutante", StringUtil.getValor(xml, "nomeExecutante"));
        r.setValor("codigoExecutante",
                   StringUtil.getValor(xml, "codigoExecutante"));
        r.setValor("cbosPadrao", StringUtil.getValor(xml, "cbosPadrao"));
        r.setValor("removerPontoCBO",
                   StringUtil.getBoolean(xml, "removerPontoCBO"));
        r.setValor("cartaoSUS", StringUtil.getValor(xml, "cartaoSUS"));

        // viaDeAcesso may stay unset, which is why registroToXML checks it for null before
        // writing.
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "viaDeAcesso"))) {
            r.setValor("viaDeAcesso",
                   StringUtil.getValor(xml, "viaDeAcesso"));
        }
        
        r.setValor("naoInformaTecnicaUtilizada",
                   StringUtil.getBoolean(xml, "naoInformaTecnicaUtilizada"));
        r.setValor("naoUtilizaViaAcesso",
                   StringUtil.getBoolean(xml, "naoUtilizaViaAcesso"));
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "tipoAtendimento"))) {
            r.setValor("tipoAtendimento",
                       StringUtil.getValor(xml, "tipoAtendimento"));
        } else {
            // Applied when the XML leaves tipoAtendimento empty. indicadorAcidente below follows
            // the same rule with "09".
            r.setValor("tipoAtendimento", "05");
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "indicadorAcidente"))) {
            r.setValor("indicadorAcidente",
                       StringUtil.getValor(xml, "indicadorAcidente"));
        } else {
            r.setValor("indicadorAcidente", "09");
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "codificacaoArquivo"))) {
            r.setValor("codificacaoArquivo",
                   StringUtil.getValor(xml, "codificacaoArquivo"));
        } else {
            // parseXMLConfiguracao always sets an encoding here, so the null branch in
            // registroToXML is only reached for a Registro built elsewhere.
            r.setValor("codificacaoArquivo", FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao);
        }

        // A non-numeric or absent value falls back to 0 for the sequence and 100 for the file
        // limit. Both are stored as Integer.
        String sequencial = StringUtil.getValor(xml, "sequencialLote");
        r.setValor("sequencialLote",
                   Funcoes.isNumeric(sequencial) ? Integer.parseInt(sequencial) : 0);
        String limite = StringUtil.getValor(xml, "limiteGuiasArquivo");
        r.setValor("limiteGuiasArquivo",
                   Funcoes.isNumeric(limite) ? Integer.parseInt(limite) : 100);
        // When the tag is empty this stores the Integer 0, otherwise the raw string. Readers must
        // not assume one type. registroToXML copes only because it calls toString().
        if (Funcoes.textoVazio(StringUtil.getValor(xml, "tamanhoMinimoGuia"))) {
            r.setValor("tamanhoMinimoGuia", 0);
        } else {
            r.setValor("tamanhoMinimoGuia",
                       StringUtil.getValor(xml, "tamanhoMinimoGuia"));
        }
        // Without a configured value, the executor's participation degree is CLINICO's code.
        if (Funcoes.textoVazio(StringUtil.getValor(xml, "grauParticipacaoExecutante"))) {
            r.setValor("grauParticipacaoExecutante",
                       GrauParticipacao.CLINICO.getCodigo());
        } else {
            r.setValor("grauParticipacaoExecutante",
                       StringUtil.getValor(xml, "grauParticipacaoExecutante"));
        }

        // Only set when present. registroToXML writes these three keys only for versions where
        // isVersaoMaior(V_4_00_00) holds.
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "regimeAtendimento"))) {
            r.setValor("regimeAtendimento",
                   StringUtil.getValor(xml, "regimeAtendimento"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarIdCoberturaEspecial"))) {
            r.setValor("enviarIdCoberturaEspecial",
                       StringUtil.getValor(xml, "enviarIdCoberturaEspecial"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarSaudeOcupacional"))) {
            r.setValor("enviarSaudeOcupacional",
                       StringUtil.getValor(xml, "enviarSaudeOcupacional"));
        }
        // Unlike the two keys after it, this one is kept as the raw string and written back
        // verbatim.
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "naoEnviarCpfCnpjPrestadorMedicoSolicitante"))) {
            r.setValor("naoEnviarCpfCnpjPrestadorMedicoSolicitante",
                       StringUtil.getValor(xml, "naoEnviarCpfCnpjPrestadorMedicoSolicitante"));
        } 
        // These settings are tri-state. An absent tag leaves the key unset, and registroToXML then
        // omits the tag. A present tag stores its parsed boolean.
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarCodigoPrestadorPadraoMedicoSolicitante"))) {
            r.setValor("enviarCodigoPrestadorPadraoMedicoSolicitante",
                       StringUtil.getBoolean(xml, "enviarCodigoPrestadorPadraoMedicoSolicitante"));
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enviarHorarioProcedimentos"))) {
            r.setValor("enviarHorarioProcedimentos",
                       StringUtil.getBoolean(xml, "enviarHorarioProcedimentos"));
        }
        return r;
    }

    /**
     * Serializes the configuration back into the XML that parseXMLConfiguracao reads. Tag names
     * and flag encodings must match that method for a save and reload to keep every value. Keys
     * read with toString() are ones that parseXMLConfiguracao sets on every call. Optional keys
     * are guarded.
     */
    private String registroToXML(Registro r) {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir("faturamentoEletronico");
        xml.escrever("protocolo", getNomeProtocolo());
        xml.escrever("codigoPrestadorNaOperadora",
                     r.getValor("codigoPrestadorNaOperadora").toString());
        xml.escrever("cnpjPrestadorNaOperadora",
                     r.getValor("cnpjPrestadorNaOperadora").toString());
        xml.escrever("sequencialLote",
                     r.getValor("sequencialLote").toString());
        xml.escrever("registroANS", r.getValor("registroANS").toString());
        xml.escrever("convenioRegistroANS",
                     r.getValor("convenioRegistroANS").toString());
        xml.escrever("nomeArquivoTiss",
                     r.getValor("nomeArquivoTiss").toString());
        // Written as "1"/"0" so that parseXMLConfiguracao, which accepts only "1", reads it back
        // unchanged.
        xml.escrever("guiaAutomatica",
                     r.getBoolean("guiaAutomatica") ? "1" : "0");
        xml.escrever("adicionarGuiaOperadora",
                     r.getBoolean("adicionarGuiaOperadora") ? "True" : "False");
        xml.escrever("adicionarCNPJOperadora",
                     r.getBoolean("adicionarCNPJOperadora") ? "True" : "False");
        xml.escrever("solicitarLote",
                     r.getBoolean("solicitarLote") ? "True" : "False");
        xml.escrever("repetirGuiaOperadora",
                     r.getBoolean("repetirGuiaOperadora") ? "True" : "False");
        xml.escrever("valorZeroGuiaPrincipal",
                     r.getBoolean("valorZeroGuiaPrincipal") ?
                     "True" : "False");
        xml.escrever("enviarCRM",
                     r.getBoolean("enviarCRM") ? "True" : "False");
        xml.escrever("enviarCID10SemMascara",
                     r.getBoolean("enviarCID10SemMascara") ?
                     "True" : "False");
        xml.escrever("ignorarCodigoFilial",
                     r.getBoolean("ignorarCodigoFilial") ?
                     "True" : "False");
        xml.escrever("ignorarMilissegundos",
                     r.getBoolean("ignorarMilissegundos") ? "True" : "False");
        xml.escrever("versaoArquivo",
                     r.getValor("versaoArquivo").toString());
        xml.escrever("ufExecutante",
                     r.getValor("ufExecutante").toString());

        xml.escrever("indicadorAcidente",
                     r.getValor("indicadorAcidente").toString());
        xml.escrever("tipoAtendimento",
                     r.getValor("tipoAtendimento").toString());

        xml.escrever("conselhoExecutante",
                     r.getValor("conselhoExecutante").toString());
        xml.escrever("nomeExecutante",
                     r.getValor("nomeExecutante").toString());

        xml.escrever("codigoExecutante",
                     r.getValor("codigoExecutante").toString());

        xml.escrever("tamanhoGuia",
                     r.getValor("tamanhoGuia").toString());
        xml.escrever("codificacaoArquivo",
                     r.getValor("codificacaoArquivo") == null ? FaturamentoEletronico.CODIFICACAO.ISO_8859_1.toString() : r.getValor("codificacaoArquivo").toString());
        xml.escrever("limiteGuiasArquivo",
                     r.getValor("limiteGuiasArquivo").toString());

        xml.escrever("proibirGuiaRepetida",
                     r.getBoolean("proibirGuiaRepetida") ? "True" : "False");
        xml.escrever("tamanhoMinimoGuia",
                     r.getValor("tamanhoMinimoGuia").toString());

        xml.escrever("utilizarSADTInternado",
                     r.getBoolean("utilizarSADTInternado") ?
                     "True" : "False");
        xml.escrever("utilizarDataColeta",
                     r.getBoolean("utilizarDataColeta") ?
                     "True" : "False");
        xml.escrever("ignorarCodigoOperadoraMedico",
                     r.getBoolean("ignorarCodigoOperadoraMedico") ?
                     "True" : "False");
        xml.escrever("utilizarGuiaComoAutorizacao",
                     r.getBoolean("utilizarGuiaComoAutorizacao") ?
                     "True" : "False");
        xml.escrever("limparCaracteresGuia",
                     r.getBoolean("limparCaracteresGuia") ?
                     "True" : "False");
        xml.escrever("naoUtilizarCNPJPrestador",
                     r.getBoolean("naoUtilizarCNPJPrestador") ?
                     "True" : "False");
        xml.escrever("enviarReducaoAcrescimo",
                     r.getBoolean("enviarReducaoAcrescimo") ?
                     "True" : "False");
        xml.escrever("removerPontoCBO",
                     r.getBoolean("removerPontoCBO") ?
                     "True" : "False");
        xml.escrever("cbosPadrao",
                     r.getValor("cbosPadrao").toString());
        xml.escrever("cartaoSUS",
                     r.getValor("cartaoSUS").toString());
        xml.escrever("grauParticipacaoExecutante",
                     r.getValor("grauParticipacaoExecutante").toString());
        xml.escrever("utilizarCpfCnpjPadrao",
                     r.getBoolean("utilizarCpfCnpjPadrao") ?
                     "True" : "False");
        xml.escrever("cpfCnpj",
                     r.getValor("cpfCnpj").toString());
        xml.escrever("naoUtilizarGrauParticipacao",
                     r.getBoolean("naoUtilizarGrauParticipacao") ?
                     "True" : "False");
        xml.escrever("assinarArquivoEletronico",
                     r.getBoolean("assinarArquivoEletronico") ?
                     "True" : "False");
        xml.escrever("enviarCaracteresMatricula",
                     r.getBoolean("enviarCaracteresMatricula") ?
                     "True" : "False");
        xml.escrever("naoInformaTecnicaUtilizada",
                     r.getBoolean("naoInformaTecnicaUtilizada") ?
                     "True" : "False");
        xml.escrever("naoUtilizaViaAcesso",
                     r.getBoolean("naoUtilizaViaAcesso") ?
                     "True" : "False");
        xml.escrever("viaDeAcesso", r.getValor("viaDeAcesso") != null ? r.getValor("viaDeAcesso").toString() : "");
        xml.escrever("enviarIndicacaoClinica",
                     r.getBoolean("enviarIndicacaoClinica") ?
                     "True" : "False");
        xml.escrever("ignorarCodigoExameAgrupamentoProcedimentos",
                     r.getBoolean("ignorarCodigoExameAgrupamentoProcedimentos") ?
                     "True" : "False");
        // Written only when the key holds non-empty text, so an unset value produces no tag at
        // all.
        if (!Funcoes.textoVazio(r.getString("naoEnviarCpfCnpjPrestadorMedicoSolicitante"))) {
            xml.escrever("naoEnviarCpfCnpjPrestadorMedicoSolicitante",
                         r.getString("naoEnviarCpfCnpjPrestadorMedicoSolicitante"));
        }
        if (!Funcoes.textoVazio(r.getString("enviarCodigoPrestadorPadraoMedicoSolicitante"))) {
            xml.escrever("enviarCodigoPrestadorPadraoMedicoSolicitante",
                         r.getBoolean("enviarCodigoPrestadorPadraoMedicoSolicitante") ?
                         "True" : "False");
        }
        // The version is resolved from the stored description. That description defaults to
        // V_2_02_01 when the configuration names none.
        VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(r.getString("versaoArquivo"));
        if (versaoTiss.isVersaoMaior(VersaoTiss.V_4_00_00)) {
            xml.escrever("regimeAtendimento",
                         r.getString("regimeAtendimento"));
            xml.escrever("enviarIdCoberturaEspecial",
                         r.getString("enviarIdCoberturaEspecial"));
            xml.escrever("enviarSaudeOcupacional",
                         r.getString("enviarSaudeOcupacional"));
        }
        if (!Funcoes.textoVazio(r.getString("enviarHorarioProcedimentos"))) {
            xml.escrever("enviarHorarioProcedimentos",
                         r.getBoolean("enviarHorarioProcedimentos") ?
                         "True" : "False");
        }
        // A failure while closing the root tag is only printed. The XML built so far is still
        // returned.
        try {
            xml.fechar("faturamentoEletronico");
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }
        return xml.getXML();
    }
    
    // Replaces every '&' with the letter 'e'
    private String trocaCaracteres(String texto) {
        StringBuilder retorno = new StringBuilder("");
        for (char c : texto.toCharArray()) {
            if (c == '&') {
                retorno.append("e");
            } else {
                retorno.append(c);
            }
        }
        return retorno.toString();
    }

    @Override
    public boolean solicitarDiretorioNoInicio() {
        return false;
    }
}
