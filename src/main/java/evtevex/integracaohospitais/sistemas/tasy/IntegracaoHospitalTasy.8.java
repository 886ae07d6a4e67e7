package evtevex.integracaohospitais.sistemas.tasy;

import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.ConteudoTextoResultado;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tasy integration. Results are sent as ISO-8859-1 XML through the web service. Every call
 * authenticates with usuarioConf and senhaConf, whatever user is written inside the XML.
 */
public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital {
    private String usuarioConf = null;
    private String senhaConf = null;

    // Modo de depuração: ativo quando existe o arquivo debug.evtevex na pasta do usuário
    private final boolean DEBUG = Funcoes.arquivoExiste(
            System.getProperty("user.home")
                    + System.getProperty("file.separator")
                    + "debug.evtevex");

    //==============================================================================
    // RESULTADO
    //==============================================================================

    private boolean registraResultadoExameItens(String resultado, String xmlTasy, String xmlLayout,
                                                Date dataColeta, Date dataResultado)
            throws IntegracaoHospitalException {
        debug("registrando resultado de item");

        Map<String, Object> mapaResultado = Resultado.getTodosCamposResultado(resultado, false);

        String listaItens = StringUtil.getValor(xmlLayout, "listaitens");
        // A missing association list fails before any XML is built.
        if (Funcoes.textoVazio(listaItens)) {
            throw montaExcecao(null, "registrando resultado de item", "Não há lista de associação para o exame.", null, null);
        }
        String[] itens = StringUtil.getValores(listaItens, "item");
        // A list with no item entries is also rejected, so at least one EXAME is always sent.
        if (itens == null || itens.length == 0) {
            throw montaExcecao(null, "registrando resultado de item", "Não há ítens na configuração de associação do exame.", null, null);
        }

        // Prepara envio
        XMLStringBuilder xmlRegistro = new XMLStringBuilder();
        xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
        xmlRegistro.abrir("LABORATORIO");
        xmlRegistro.abrir("EXAMES");

        // Processa ítem a ítem
        for (String item: itens) {
            String descricaoItemResultado = getValorCampo(
                    StringUtil.getValor(item, "descresultado", true),
                    mapaResultado
            );
            // Empty fields are replaced by "0". Below, "0" is the marker for "not filled" when
            // deciding which optional elements to write.
            if (Funcoes.textoVazio(descricaoItemResultado)) descricaoItemResultado = "0";

            String valorResultado = getValorCampo(
                    StringUtil.getValor(item, "valorresultado", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(valorResultado)) {
                valorResultado = "0";
            } else {
                // Decimal commas become points and "#" becomes "0". For example, "12,5" gives
                // "12.5" and "1#" gives "10".
                valorResultado = valorResultado.replace(",", ".");
                valorResultado = valorResultado.replace("#", "0");
            }

            String percentualResultado = getValorCampo(
                    StringUtil.getValor(item, "percresultado", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(percentualResultado)) {
                percentualResultado = "0";
            } else {
                // The same normalisation as the value above is applied here.
                percentualResultado = percentualResultado.replace(",", ".");
                percentualResultado = percentualResultado.replace("#", "0");
            }

            String valorReferencia = getValorCampo(
                    StringUtil.getValor(item, "referencia", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(valorReferencia)) {
                valorReferencia = "0";
            } else {
                // Line breaks in the reference are flattened. For example, "10 a 20\nmg" gives "10
                // a 20 mg".
                valorReferencia = valorReferencia.replace("\n", " ");
            }

            String valorUnidadeMedida = getValorCampo(
                    StringUtil.getValor(item, "unidade", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(valorUnidadeMedida)) valorUnidadeMedida = "0";

            String valorObservacao = getValorCampo(
                    StringUtil.getValor(item, "observacao", true),
                    mapaResultado
            );
            if (Funcoes.textoVazio(valorObservacao)) valorObservacao = "0";

            // These values come from xmlTasy, not from the item, so every EXAME element repeats
            // the same prescription, sequence, exam and material.
            String numeroPrescricao = StringUtil.getValor(xmlTasy, "PRESCRICAO", true);
            String sequencia = StringUtil.getValor(xmlTasy, "SEQUENCIA", true);
            String codigoExameTasy = StringUtil.getValor(xmlTasy, "EXAME", true);
            String codigoMaterialTasy = StringUtil.getValor(xmlTasy, "MATERIAL", true);
            String usuarioTasy = StringUtil.getValor(xmlTasy, "USUARIOTASY");
            // The user from the Tasy message takes precedence. The configured user is used only
            // when it is empty.
            usuarioTasy = (!Funcoes.textoVazio(usuarioTasy) ? usuarioTasy : usuarioConf);

            xmlRegistro.abrir("EXAME");

            xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
            xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
            xmlRegistro.escrever("CD_EXAME", codigoExameTasy);
            xmlRegistro.escrever("NM_USUARIO", insereCData(usuarioTasy));
            // QT_RESULTADO, PR_RESULTADO and DS_RESULTADO are left out when their value is "0".
            // This happens whether the field was empty or really held "0".
            if (!valorResultado.equals("0")) {
                xmlRegistro.escrever("QT_RESULTADO", valorResultado);
            }
            if (!percentualResultado.equals("0")) {
                xmlRegistro.escrever("PR_RESULTADO", percentualResultado);
            }
            if (!descricaoItemResultado.equals("0")) {
                xmlRegistro.escrever("DS_RESULTADO", insereCData(descricaoItemResultado));
            }
            // Observation, reference and unit are always written. When empty they carry the
            // literal "0".
            xmlRegistro.escrever("DS_OBSERVACAO", insereCData(valorObservacao));
            xmlRegistro.escrever("CD_MATEIRAL_EXAME", insereCData(codigoMaterialTasy));
            xmlRegistro.escrever("IE_REENVIO", "N");
            xmlRegistro.escrever("DT_COLETA", Funcoes.formataData("dd/MM/yyyy", dataColeta));
            xmlRegistro.escrever("DS_REFERENCIA", insereCData(valorReferencia));
            xmlRegistro.escrever("DS_UNIDADE_MEDIDA", insereCData(valorUnidadeMedida));
            xmlRegistro.escrever("NR_DOC_LAB", "1");
            xmlRegistro.escrever("DT_RESULTADO", Funcoes.formataData("dd/MM/yyyy", dataResultado));

            // If closing an EXAME fails, the XML built so far is attached to the exception.
            try {
                xmlRegistro.fechar("EXAME");
            } catch (Exception e) {
                ArrayList<String> xmls = new ArrayList<String>();
                xmls.add(xmlRegistro.getXML());
                throw montaExcecao(e, "registrando resultado de item", "Não foi possível montar XML de resultado de item", null, xmls);
            }
        }
        try {
            xmlRegistro.fechar("EXAMES");
            xmlRegistro.fechar("LABORATORIO");
        } catch (Exception e) {
            ArrayList<String> xmls = new ArrayList<String>();
            xmls.add(xmlRegistro.getXML());
            throw montaExcecao(e, "registrando resultado de item", "Não foi possível montar XML de resultado de item", null, xmls);
        }

        debug("XML DE RESULTADO DE ITEM");
        debug(xmlRegistro.getXML());

        // A LinkedHashMap keeps the parameters in insertion order: user, password, XML.
        LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("nmUsuario", usuarioConf);
        parametros.put("dsSenha", senhaConf);
        parametros.put("dsXml", xmlRegistro.getXML());

        String xmlRetorno = getRetornoWebService("registraItemResultadoExame", parametros);
        debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
        debug(xmlRetorno);

        // A null reply, or one containing a SOAP faultstring, raises an exception carrying the
        // fault text. Any other reply is parsed.
        if (xmlRetorno != null && !xmlRetorno.contains("faultstring")) {
            return processaXMLRetornoResultadoExame(xmlRetorno.toString());
        } else {
            throw montaExcecao(null, "registrando resultado de item", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
        }
    }

    /**
     * Analito de microbiologia => tem PDF/resultado textual associado
     *
     * Também contempla antibiograma
     */
    private boolean registraResultadoExameAnalitoMicrobiologia(String resultado, String xmlTasy, String xmlLayout,
                                                               Date dataColeta, Date dataResultado, RetornoImpressaoResultados pdf,
                                                               Statement st)
            throws IntegracaoHospitalException {
        debug("registrando resultado analito microbiologia");

        boolean exameMicrobiologia = false;

        // Informações da mensagem
        Map<String, Object> mapaResultado = Resultado.getTodosCamposResultado(resultado, true);

        String numeroPrescricao = StringUtil.getValor(xmlTasy, "PRESCRICAO", true);
        String sequencia = StringUtil.getValor(xmlTasy, "SEQUENCIA", true);
        String codigoExameTasy = StringUtil.getValor(xmlTasy, "EXAME", true);
        String codigoMaterialTasy = StringUtil.getValor(xmlTasy, "MATERIAL", true);
        String usuarioTasy = StringUtil.getValor(xmlTasy, "USUARIOTASY", true);

        // The configured user is the fallback when the message carries none.
        usuarioTasy = (!Funcoes.textoVazio(usuarioTasy)? usuarioTasy : usuarioConf);
        debug("USUARIO TASY = " + usuarioTasy);

        XMLStringBuilder xmlRegistro = new XMLStringBuilder();
        xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
        xmlRegistro.abrir("LABORATORIO");
        xmlRegistro.abrir("EXAMES");
        xmlRegistro.abrir("EXAME");

        xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
        xmlRegistro.escrever("IE_COBRANCA", "N");
        xmlRegistro.escrever("NM_USUARIO", usuarioTasy);
        xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
        xmlRegistro.escrever("CD_EXAME", codigoExameTasy);
        xmlRegistro.escrever("CD_MATERIAL_EXAME", codigoMaterialTasy);
        xmlRegistro.escrever("DT_COLETA", Funcoes.formataData("dd/MM/yyyy", dataColeta));

        debug("PDF = " + (pdf == null ? "null" : pdf));
        if (pdf != null) {
            byte[] resultadoAux = pdf.getResultadoPdfWeb();

            debug("TAMANHO ARRAY = " + resultadoAux.length);

            try {
                // The exam-level DS_RESULTADO holds the full report text taken from the printed
                // document. It is separate from each analyte's DS_RESULTADO.
                ConteudoTextoResultado resultadoEmTexto = ConteudoTextoResultado.novaInstancia(pdf.getDocumentoImpressao());
                String resultadoTexto = resultadoEmTexto.getLaudoCompleto().toString();
                xmlRegistro.escrever("DS_RESULTADO", insereCData(resultadoTexto));
            } catch (Exception e) {
                throw montaExcecao(e, "registrando resultado", "Não foi possível extrair resultado textual", null, null);
            }
        }
        else {
            // In debug mode a missing PDF is tolerated. The exam is then sent without
            // DS_RESULTADO.
            if (!DEBUG)
                throw montaExcecao(null, "registrando resultado", "O pdf necessário para a geração do resultado textual é NULL.", null, null);
        }

        // Preenche lista de analitos, se houver
        try {
            String listaAnalitos = StringUtil.getValor(xmlLayout, "listaanalitos");

            String[] analitos = StringUtil.getValores(listaAnalitos, "analito");

            // ANALITOS is opened only when at least one entry is non-blank. An all-blank list
            // therefore produces no empty ANALITOS element.
            boolean haAnalitos = false;
            for (String analito: analitos) {
                if (!Funcoes.textoVazio(analito)) {
                    haAnalitos = true;
                    break;
                }
            }

            // Each non-blank analyte becomes one ANALITO with its code and result. Blank entries
            // are skipped.
            if (haAnalitos) {
                xmlRegistro.abrir("ANALITOS");

                for (String analito: analitos) {
                    debug("ANALITO = \"" + analito + "\"");

                    if (!Funcoes.textoVazio(analito)) {
                        String valorAnalito = StringUtil.getValor(analito, "codigoanalito", true);

                        String resultadoAnalito = getValorCampo(
                                StringUtil.getValor(analito, "resultadoanalito", true),
                                mapaResultado);

                        xmlRegistro.abrir("ANALITO");
                        xmlRegistro.escrever("CD_ANALITO", valorAnalito);
                        xmlRegistro.escrever("DS_RESULTADO", resultadoAnalito);

                        String[] microorganismos = StringUtil.getValores(analito, "listamicroorganismo");
                        // The first analyte with a microorganism list switches the call to the
                        // microbiology web method below.
                        if (microorganismos != null && microorganismos.length > 0) {
                            exameMicrobiologia = true;
                            xmlRegistro.abrir("MICROORGANISMOS");

                            for (String microorganismo: microorganismos) {
                                debug("MICROORGANISMO = \"" + microorganismo + "\"");

                                String descricaoMicroorganismo = getValorCampo(StringUtil.getValor(microorganismo, "descmicro", true), mapaResultado);
                                String quantidadeMicroorganismo = getValorCampo(StringUtil.getValor(microorganismo, "qtdemicro", true), mapaResultado);
                                String amostraMicroorganismo = getValorCampo(StringUtil.getValor(microorganismo, "amostramicro", true), mapaResultado);
                                // A description with no association is an error, so the message is
                                // never sent with a blank microorganism code.
                                String xmlAssociacaoMicroorganismo = getXMLAssociacao(st, "I", descricaoMicroorganismo);
                                if (Funcoes.textoVazio(xmlAssociacaoMicroorganismo)) {
                                    throw montaExcecao(null, "registrando resultado analito microbiologia",
                                            "O microorganismo \"" + descricaoMicroorganismo + "\" não foi associado ao Tasy.", null, null);
                                }
                                String codigoMicroorganismo = StringUtil.getValor(xmlAssociacaoMicroorganismo, "assoctasy");

                                LinkedHashMap<String, String> mapaMicroorganismo = new LinkedHashMap<String, String>();
                                mapaMicroorganismo.put("Codigo", codigoMicroorganismo);
                                // Descricao and Amostra are added only when filled. Codigo and
                                // Quantidade are always written, even when empty.
                                if (!Funcoes.textoVazio(descricaoMicroorganismo)) {
                                    mapaMicroorganismo.put("Descricao", descricaoMicroorganismo);
                                }
                                mapaMicroorganismo.put("Quantidade", quantidadeMicroorganismo);
                                if (!Funcoes.textoVazio(amostraMicroorganismo)) {
                                    mapaMicroorganismo.put("Amostra", amostraMicroorganismo);
                                }
                                debug("ABRINDO TAG MICROORGANISMO");
                                xmlRegistro.abrir("MICROORGANISMO", mapaMicroorganismo);

                                // Trata antibiograma
                                String listaMedicamentos = StringUtil.getValor(microorganismo, "listamedicamentos");
                                String[] medicamentos = StringUtil.getValores(listaMedicamentos, "medicamento");
                                if (medicamentos != null && medicamentos.length > 0) {
                                    xmlRegistro.abrir("MEDICAMENTOS");

                                    for (String medicamento: medicamentos) {
                                        debug("MEDICAMENTO = \"" + medicamento + "\"");

                                        String descricaoMedicamento = getValorCampo(StringUtil.getValor(medicamento, "descmed", true), mapaResultado);
                                        String resultadoMedicamento = getValorCampo(StringUtil.getValor(medicamento, "resultmed", true), mapaResultado);
                                        // This applies the same rule as for microorganisms: an
                                        // unassociated medicine aborts the whole message.
                                        String xmlAssociacaoMedicamento = getXMLAssociacao(st, "E", descricaoMedicamento);
                                        if (Funcoes.textoVazio(xmlAssociacaoMedicamento)) {
                                            throw montaExcecao(null, "registrando resultado analito microbiologia",
                                                    "O medicamento \"" + descricaoMedicamento + "\" não foi associado ao Tasy.", null, null);
                                        }
                                        String codigoMedicamento = StringUtil.getValor(xmlAssociacaoMedicamento, "assocmedtasy");

                                        // A result is mandatory for every listed medicine and must
                                        // be one of the four descriptions of
                                        // ResultadosMedicamento.
                                        if (Funcoes.textoVazio(resultadoMedicamento))
                                            throw new Exception("Resultado do medicamento VAZIO. O valor é obrigatório.");
                                        // The match is on the description, ignoring case but not
                                        // accents. For example, "sensível" gives "S", while
                                        // "Sensivel" gives null and is rejected.
                                        String codigoAux = ResultadosMedicamento.getCodigoIntegracao(resultadoMedicamento);
                                        if (Funcoes.textoVazio(codigoAux))
                                            throw new Exception("O resultado do medicamento é " +
                                                    "inválido (\"" + resultadoMedicamento + "\").\n" +
                                                    "Os valores permitidos são: " +
                                                    "\"Não testado\", \"Resistente\", \"Intermediário\" e \"Sensível\".");
                                        else resultadoMedicamento = codigoAux;

                                        LinkedHashMap<String, String> mapaMedicamento = new LinkedHashMap<String, String>();
                                        mapaMedicamento.put("Codigo", codigoMedicamento);
                                        if (!Funcoes.textoVazio(descricaoMedicamento)) {
                                            mapaMedicamento.put("Descricao", descricaoMedicamento);
                                        }
                                        mapaMedicamento.put("Resultado", resultadoMedicamento);
                                        debug("ABRINDO TAG MEDICAMENTO");
                                        xmlRegistro.abrir("MEDICAMENTO", mapaMedicamento);

                                        // MEDICAMENTO carries its data only in attributes, so it
                                        // is closed straight after being opened.
                                        xmlRegistro.fechar("MEDICAMENTO");
                                    }

                                    xmlRegistro.fechar("MEDICAMENTOS"); // Medicamentos
                                }

                                xmlRegistro.fechar("MICROORGANISMO"); // Microorganismo
                            }

                            xmlRegistro.fechar("MICROORGANISMOS"); // Microorganismos
                        }

                        xmlRegistro.fechar("ANALITO");
                    }
                }

                xmlRegistro.fechar("ANALITOS");
            }

            xmlRegistro.fechar("EXAME");
            xmlRegistro.fechar("EXAMES");
            xmlRegistro.fechar("LABORATORIO");
        } catch (Exception e) {
            // The validation exceptions thrown inside this try are caught here and wrapped a
            // second time. Their message is appended, and the partial XML is attached for
            // diagnosis.
            ArrayList<String> xmls = new ArrayList<String>();
            xmls.add(xmlRegistro.getXML());
            throw montaExcecao(e, "registrando resultado", "Não foi possível montar XML de resultado.\n" + e.getMessage(), null, xmls);
        }

        debug("XML DE RESULTADO");
        debug(xmlRegistro.getXML());

        LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
        parametros.put("nmUsuario", usuarioConf);
        parametros.put("dsSenha", senhaConf);
        parametros.put("dsXml", xmlRegistro.getXML());

        // The method name depends on whether any microorganism was written. Analytes without
        // microorganisms use the plain laudo method.
        String xmlRetorno = getRetornoWebService((exameMicrobiologia ? "registraLaudoAnalitosExameMicro" : "registraLaudoAnalitosExame"), parametros);
        debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
        debug(xmlRetorno);

        if (xmlRetorno != null && !xmlRetorno.contains("faultstring")) {
            return processaXMLRetornoResultadoExame(xmlRetorno.toString());
        } else {
            throw montaExcecao(null, "registrando resultado analito microbiologia", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
        }
    }


    /**
     * Maps the antibiogram result descriptions to the one-letter codes sent in the Resultado
     * attribute.
     */
    private enum ResultadosMedicamento {

        NAO_TESTADO("N", "Não Testado"),
        RESISTENTE("R", "Resistente"),
        INTERMEDIARIO("I", "Intermediário"),
        SENSIVEL("S", "Sensível");

        private String codigo = null;
        private String descricao = null;

        ResultadosMedicamento(String codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }

        /**
         * Returns null when nothing matches. This includes a null argument, because
         * equalsIgnoreCase(null) is false.
         */
        public static String getCodigoIntegracao(String resultado) {
            ResultadosMedicamento[] todos = ResultadosMedicamento.values();
            for (int i = 0; i < todos.length ; i++) {
                ResultadosMedicamento aux = todos[i];
                if (aux.descricao.equalsIgnoreCase(resultado)) return aux.codigo;
            }
            return null;
        }
    }
}
