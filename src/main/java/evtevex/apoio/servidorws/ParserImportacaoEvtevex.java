/*
 * Turns an XML batch of lab requisitions into Registro maps, resolves each incoming exam against
 * the relacionamentosolus table, and then turns the parsed records into ParametroSet structures
 * and a short XML reply. Parsing runs top-down: parseRequisicoes walks each requisicao element,
 * parseRequisicao fills requisition fields and delegates to parsePaciente and parseExames, and
 * parseExame calls localizaExameEvtevex for the table lookup. The rejeitados map is shared by all
 * of these: parseExame adds exams that could not be resolved, and paramToXml later writes them
 * into the reply. After parsing, getParamPacientes builds the patient sets, and loteToParam
 * matches requisitions to those sets by patient codigoExterno and reads a codigoApoio value from
 * each. paramToXml then reports the codes of the lot, patients and requisitions, along with the
 * rejected exams.
 */
package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and shared tag constants; the private constructor keeps it from being
 * instantiated.
 */
public class ParserImportacaoEvtevex {
    /**
     * Each constant is used both as an XML element name and as a key in the Registro maps. TAG_OBS
     * and TAG_OBSERVACAO share the value "obs", so both match the same element. Some elements are
     * stored under a different key: nrFilhos is stored as numeroFilhos, sangue as grupoSangue and
     * clinico as dadosClinicos.
     */
    private static final String
        TAG_REQ_CODIGO = "req_codigo",
        TAG_CODIGO_EXAME = "codigoExame",
        TAG_DATA_MATERIAL = "dataMaterial",
        TAG_VOLUME_DIURESE = "volumeDiurese",
        TAG_CODIGO_AUTORIZACAO = "codigoAutorizacao",
        TAG_DATA_VALIDADE_AUTORIZACAO = "dataValidadeAutorizacao",
        TAG_DATA_AUTORIZACAO = "dataAutorizacao",
        TAG_TEMPO_DIURESE = "tempoDiurese",
        TAG_TEMPO_JEJUM = "tempoJejum",
        TAG_DESCRICAO_MATERIAL = "descricaoMaterial",
        TAG_DATA_COLETA = "dataColeta",
        TAG_CODIGO_MATERIAL = "codigoMaterial",
        TAG_MEDICO_UF = "medicoUf",
        TAG_MEDICO_CONSELHO = "medicoConselho",
        TAG_MEDICO_CRM = "medicoCrm",
        TAG_MEDICO_NOME = "medicoNome",
        TAG_OBS = "obs",
        TAG_CODIGO = "codigo",
        TAG_EXAME = "exame",
        TAG_MAE = "mae",
        TAG_PAI = "pai",
        TAG_RG = "rg",
        TAG_CPF = "cpf",
        TAG_DIABETICO = "diabetico",
        TAG_FUMANTE = "fumante",
        TAG_PROFISSAO = "profissao",
        TAG_NUMERO_FILHOS = "numeroFilhos",
        TAG_NR_FILHOS = "nrFilhos",
        TAG_ESTADO_CIVIL = "estadoCivil",
        TAG_ADICIONAIS = "adicionais",
        TAG_CODIGO_AMB_SOLUS = "codigoAmbSolus",
        TAG_CODIGO_MATERIAL_SOLUS = "codigoMaterialSolus",
        TAG_QTDE_AMOSTRA_SOLUS = "qtdeAmostraSolus",    
        TAG_COD_EXAME_ORIGEM = "codexameorigem",
        TAG_COD_MAT_ORIGEM = "codmatorigem",
        TAG_DADOS_CLINICOS = "dadosClinicos",
        TAG_CLINICO = "clinico",
        TAG_OBSERVACAO = "obs",
        TAG_FATOR_DU = "fatorDU",
        TAG_FATOR_RH = "fatorRH",
        TAG_GRUPO_SANGUE = "grupoSangue",
        TAG_SANGUE = "sangue",
        TAG_DUM = "dum",
        TAG_COR = "cor",
        TAG_NASCIMENTO = "nascimento",
        TAG_SEXO = "sexo",
        TAG_NOME = "nome",
        TAG_GUIA = "guia",
        TAG_MATRICULA = "matricula",
        TAG_DEVE_GUIA = "deveGuia",
        TAG_DATA_GUIA = "dataGuia",
        TAG_VALIDADE_GUIA = "validadeGuia",
        TAG_ALTURA = "altura",
        TAG_PESO = "peso",
        TAG_TIPO_IDADE = "tipoIdade",
        TAG_IDADE = "idade",
        TAG_EXAMES = "exames",
        TAG_NEONATO = "neoNatal",
        TAG_GESTANTE = "gestante",
        TAG_PACIENTE = "paciente",
        TAG_CODIGO_EXTERNO = "codigoExterno";
    
    private ParserImportacaoEvtevex(){}

    /**
     * Returns one Registro for each direct child whose name is "requisicao" in any case.
     * Whitespace text nodes and other children are skipped. The rejeitados map passed in is filled
     * as a side effect, so the caller should pass the same map on to paramToXml.
     */
    public static List<Registro> parseRequisicoes(Node nodeRequisicoes, Logger logger, Map<String, String[]> rejeitados) throws ParseException {
        // One connection is opened per batch and handed to every exam lookup, so all counter
        // updates for the batch go through it.
        Conexao conexao = new Conexao(Variaveis.caminhoBanco);
        List<Registro> requisicoes = new ArrayList<>();
        NodeList nodeListRequisicoes = nodeRequisicoes.getChildNodes();
        for (int i = 0; i < nodeListRequisicoes.getLength(); i++) {
            if (nodeListRequisicoes.item(i).getNodeName().equalsIgnoreCase("requisicao")) {
                Registro requisicao = parseRequisicao(nodeListRequisicoes.item(i), logger, conexao, rejeitados);
                if (requisicao != null){
                    requisicoes.add(requisicao);
                }
            }
        }
        return requisicoes;
    }

    /**
     * Walks the children of one requisicao element, and each recognised element overwrites any
     * earlier value under its key. Element names are matched without regard to case. Because the
     * idade and tipoIdade fallbacks read the patient already stored, their result depends on
     * whether the paciente element came earlier in the document.
     */
    private static Registro parseRequisicao(Node nodeRequisicao, Logger logger, Conexao conexao, Map<String, String[]> rejeitados) throws ParseException {
        Registro requisicao = new Registro();
        NodeList nodeListRequisicao = nodeRequisicao.getChildNodes();
        // Setting the default up front means deveGuia is present as false when the element is
        // missing or empty, and loteToParam can read it without a null check.
        requisicao.setValor(TAG_DEVE_GUIA, false);
        for (int i = 0; i < nodeListRequisicao.getLength(); i++) {
            Node nodeItemRequisicao = nodeListRequisicao.item(i);
            String nodeName = nodeItemRequisicao.getNodeName();
            if (nodeName.equalsIgnoreCase(TAG_CODIGO_EXTERNO)) {
                requisicao.setValor(TAG_CODIGO_EXTERNO, nodeItemRequisicao.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_PACIENTE)) {
                requisicao.setValor(TAG_PACIENTE, parsePaciente(nodeItemRequisicao, logger));
            } else if (nodeName.equalsIgnoreCase(TAG_GESTANTE)) {
                requisicao.setValor(TAG_GESTANTE, DadoParsers.BOOLEANO.stringToDado(nodeItemRequisicao.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_NEONATO)) {
                requisicao.setValor(TAG_NEONATO, DadoParsers.BOOLEANO.stringToDado(nodeItemRequisicao.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_EXAMES)) {
                // A fresh list is created each time an exames element is seen, so a second exames
                // element replaces the exams of the first. One exame element can add several
                // records here, because parseExame returns every table row that matches it.
                requisicao.setValor(TAG_EXAMES, new ArrayList<Registro>());
                for (Registro exame : parseExames(nodeItemRequisicao, conexao, logger, rejeitados)) {
                    requisicao.getValor(TAG_EXAMES, List.class).add(exame);
                }
            } else if (nodeName.equalsIgnoreCase(TAG_IDADE)) {
                // A numeric value wins. If the text is empty or not numeric, the patient's age is
                // copied, but only when paciente appeared earlier; for example, an empty idade
                // placed before paciente leaves idade unset, and loteToParam then falls back to
                // the patient's age itself.
                if (nodeItemRequisicao.getTextContent().isEmpty() == false && Funcoes.isNumeric(nodeItemRequisicao.getTextContent())){
                    requisicao.setValor(TAG_IDADE, Integer.parseInt(nodeItemRequisicao.getTextContent()));
                } else if (requisicao.getValor(TAG_PACIENTE) != null && ((Registro)requisicao.getValor(TAG_PACIENTE)).getValor(TAG_IDADE) != null){
                    int idade = ((Registro)requisicao.getValor(TAG_PACIENTE)).getInt(TAG_IDADE);
                    requisicao.setValor(TAG_IDADE, idade);
                }
            } else if (nodeName.equalsIgnoreCase(TAG_TIPO_IDADE)) {
                // The same fallback as idade: an empty tipoIdade takes the patient's value, if a
                // patient has already been parsed.
                if (nodeItemRequisicao.getTextContent() != null && nodeItemRequisicao.getTextContent().isEmpty() == false){
                    requisicao.setValor(TAG_TIPO_IDADE, nodeItemRequisicao.getTextContent());
                } else if (requisicao.getValor(TAG_PACIENTE) != null && ((Registro)requisicao.getValor(TAG_PACIENTE)).getValor(TAG_TIPO_IDADE) != null){
                    String tipoIdade = ((Registro)requisicao.getValor(TAG_PACIENTE)).getString(TAG_TIPO_IDADE);
                    requisicao.setValor(TAG_TIPO_IDADE, tipoIdade);
                }
            } else if (nodeName.equalsIgnoreCase(TAG_PESO)) {
                requisicao.setValor(TAG_PESO, DadoParsers.DECIMAL.stringToDado(nodeItemRequisicao.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_ALTURA)) {
                requisicao.setValor(TAG_ALTURA, DadoParsers.DECIMAL.stringToDado(nodeItemRequisicao.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_VALIDADE_GUIA) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())
                    && Funcoes.verificaData(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_VALIDADE_GUIA, DadoParsers.DATA.stringToDado(nodeItemRequisicao.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_DATA_GUIA) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())
                    && Funcoes.verificaData(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_DATA_GUIA, DadoParsers.DATA.stringToDado(nodeItemRequisicao.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_DEVE_GUIA) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_DEVE_GUIA, DadoParsers.BOOLEANO.stringToDado(nodeItemRequisicao.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_MATRICULA) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_MATRICULA, nodeItemRequisicao.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_GUIA) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_GUIA, nodeItemRequisicao.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_OBS) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_OBS, nodeItemRequisicao.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_OBS) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_OBS, nodeItemRequisicao.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_MEDICO_CONSELHO) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_MEDICO_CONSELHO, nodeItemRequisicao.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_MEDICO_UF) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_MEDICO_UF, nodeItemRequisicao.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_MEDICO_CRM) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_MEDICO_CRM, nodeItemRequisicao.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_MEDICO_NOME) && !Funcoes.textoVazio(nodeItemRequisicao.getTextContent())) {
                requisicao.setValor(TAG_MEDICO_NOME, nodeItemRequisicao.getTextContent());
            }
        }
        return requisicao;
    }

   /**
    * Builds the patient record from its child elements, then fills in a missing or zero age and a
    * missing age type from the birth date. Only codigoExterno is matched with case; the other
    * names are matched in any case.
    */
   private static Registro parsePaciente(Node nodePaciente, Logger logger) throws ParseException {
        Registro paciente = new Registro();
        NodeList nodeListPaciente = nodePaciente.getChildNodes();
        for (int i = 0; i < nodeListPaciente.getLength(); i++) {
            Node nodeItemPaciente = nodeListPaciente.item(i);
            String nodeName = nodeItemPaciente.getNodeName();
            if (nodeName.equals(TAG_CODIGO_EXTERNO)) {
                paciente.setValor(TAG_CODIGO_EXTERNO, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_NOME)) {
                paciente.setValor(TAG_NOME, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_SEXO)) {
                paciente.setValor(TAG_SEXO, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_NASCIMENTO)) {
                paciente.setValor(TAG_NASCIMENTO, DadoParsers.DATA.stringToDado(nodeItemPaciente.getTextContent()));
                // The age is derived as soon as the birth date is read. An idade element later in
                // the list replaces it, while one placed earlier is replaced by this value.
                paciente.setValor(TAG_IDADE, Funcoes.yearsBetween(paciente.getDate(TAG_NASCIMENTO)));
            } else if (nodeName.equalsIgnoreCase(TAG_PESO)) {
                paciente.setValor(TAG_PESO, DadoParsers.DECIMAL.stringToDado(nodeItemPaciente.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_ALTURA)) {
                paciente.setValor(TAG_ALTURA, DadoParsers.DECIMAL.stringToDado(nodeItemPaciente.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_COR)) {
                paciente.setValor(TAG_COR, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_DUM)) {
                paciente.setValor(TAG_DUM, DadoParsers.DATA.stringToDado(nodeItemPaciente.getTextContent()));
            } else if (nodeName.equalsIgnoreCase(TAG_SANGUE)) {
                // The element is sangue but the key is grupoSangue, which is the key
                // getParamPacientes reads.
                paciente.setValor(TAG_GRUPO_SANGUE, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_FATOR_RH)) {
                paciente.setValor(TAG_FATOR_RH, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_FATOR_DU)) {
                paciente.setValor(TAG_FATOR_DU, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_OBSERVACAO)) {
                paciente.setValor(TAG_OBS, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_CLINICO)) {
                paciente.setValor(TAG_DADOS_CLINICOS, nodeItemPaciente.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_ADICIONAIS)) {
                // Optional data sits one level deeper under adicionais. Each known child is copied
                // onto the patient record itself, not into a nested record.
                NodeList nodeListAdicionais = nodeItemPaciente.getChildNodes();
                for (int j = 0; j < nodeListAdicionais.getLength(); j++) {
                    Node nodeItemAdicionais = nodeListAdicionais.item(j);
                    String nodeNameAdicionais = nodeItemAdicionais.getNodeName();
                    if (nodeNameAdicionais.equalsIgnoreCase(TAG_ESTADO_CIVIL)) {
                        paciente.setValor(TAG_ESTADO_CIVIL, nodeItemAdicionais.getTextContent());
                    } else if (nodeNameAdicionais.equalsIgnoreCase(TAG_NR_FILHOS)) {
                        // nrFilhos from the XML is stored under the numeroFilhos key, which
                        // getParamPacientes reads.
                        paciente.setValor(TAG_NUMERO_FILHOS, DadoParsers.INTEIRO.stringToDado(nodeItemAdicionais.getTextContent()));
                    } else if (nodeNameAdicionais.equalsIgnoreCase(TAG_PROFISSAO)) {
                        paciente.setValor(TAG_PROFISSAO, nodeItemAdicionais.getTextContent());
                    } else if (nodeNameAdicionais.equalsIgnoreCase(TAG_FUMANTE)) {
                        paciente.setValor(TAG_FUMANTE, DadoParsers.BOOLEANO.stringToDado(nodeItemAdicionais.getTextContent()));
                    } else if (nodeNameAdicionais.equalsIgnoreCase(TAG_DIABETICO)) {
                        paciente.setValor(TAG_DIABETICO, DadoParsers.BOOLEANO.stringToDado(nodeItemAdicionais.getTextContent()));
                    } else if (nodeNameAdicionais.equalsIgnoreCase(TAG_CPF)) {
                        paciente.setValor(TAG_CPF, nodeItemAdicionais.getTextContent());
                    } else if (nodeNameAdicionais.equalsIgnoreCase(TAG_RG)) {
                        paciente.setValor(TAG_RG, nodeItemAdicionais.getTextContent());
                    } else if (nodeNameAdicionais.equalsIgnoreCase(TAG_PAI)) {
                        paciente.setValor(TAG_PAI, nodeItemAdicionais.getTextContent());
                    } else if (nodeNameAdicionais.equalsIgnoreCase(TAG_MAE)) {
                        paciente.setValor(TAG_MAE, nodeItemAdicionais.getTextContent());
                    }
                }
            } else if (nodeName.equalsIgnoreCase(TAG_IDADE)){
                // A non-numeric or empty idade is skipped and leaves any age derived from
                // nascimento as it was.
                if(nodeItemPaciente.getTextContent().isEmpty() == false && Funcoes.isNumeric(nodeItemPaciente.getTextContent())){
                    paciente.setValor(TAG_IDADE, Integer.parseInt(nodeItemPaciente.getTextContent()));
                }
            } else if (nodeName.equalsIgnoreCase(TAG_TIPO_IDADE)){
                paciente.setValor(TAG_TIPO_IDADE, nodeItemPaciente.getTextContent());
            }
        }
        
        // A stored age of 0 together with a birth date is recomputed through Funcoes.calculaIdade
        // on the formatted date. The result string is parsed as an int, so it must be numeric. A
        // record with no birth date keeps its 0.
        if((paciente.getValor(TAG_IDADE) != null && paciente.getInt(TAG_IDADE) == 0) && paciente.getValor(TAG_NASCIMENTO) != null){
            String idade = Funcoes.calculaIdade(Funcoes.formataData(paciente.getDate(TAG_NASCIMENTO)), false);                            
            paciente.setValor(TAG_IDADE, Integer.parseInt(idade));
        }
        
        // The age type is derived from the birth date only when it is missing or empty. An
        // explicit tipoIdade element always takes precedence.
        if((paciente.getValor(TAG_TIPO_IDADE) == null || paciente.getString(TAG_TIPO_IDADE).isEmpty()) && paciente.getValor(TAG_NASCIMENTO) != null){
            String tipoIdade = Funcoes.calculaAnoMes(Funcoes.formataData(paciente.getDate(TAG_NASCIMENTO)));
            paciente.setValor(TAG_TIPO_IDADE, tipoIdade);
        }
        
        return paciente;
    }

    /**
     * Gathers the exams of one exames element. An exame that parseExame cannot resolve comes back
     * as null and is dropped; one that matches several table rows adds all of them.
     */
    private static List<Registro> parseExames(Node nodeExames, Conexao conexao, Logger logger, Map<String, String[]> rejeitados) {
        List<Registro> listExames = new ArrayList<>();
        NodeList nodeListExame = nodeExames.getChildNodes();
        for (int i = 0; i < nodeListExame.getLength(); i++) {
            if (nodeListExame.item(i).getNodeName().equalsIgnoreCase(TAG_EXAME)) {
                List<Registro> exames = parseExame(nodeListExame.item(i), conexao, logger, rejeitados);
                if(exames != null){
                    System.out.println(exames.size());
                    listExames.addAll(exames);
                    System.out.println(listExames.size());
                }
            }
        }
        return listExames;
    }

    /**
     * Reads the fields of one exame element into locals, then swaps the incoming code for the
     * table rows that match its Solus triple. It returns those rows with the locals copied onto
     * each one. It returns null when the exam has no Solus code, or when the lookup finds nothing
     * or fails.
     */
    private static List<Registro> parseExame(Node nodeExame, Conexao conexao, Logger logger, Map<String, String[]> rejeitados) {
        NodeList nodeListExame = nodeExame.getChildNodes();
        String codigo = null;
        // Stays 0 when the element is absent. Like codigo, it is overwritten by the table value
        // before it reaches any result.
        int codigoMaterial = 0;
        String codigoExterno = null;
        Date dataColeta = null;
        String descricaoMaterial = null;
        String tempoJejum = null;
        String tempoDiurese = null;
        Float volumeDiurese = null;
        String guia = null;
        boolean deveGuia = false;
        Date dataGuia = null;
        Date validadeGuia = null;
        Date dataAutorizacao = null;
        Date dataValidadeAutorizacao = null;
        String codigoAutorizacao = null;
        String codigoAmbSolus = null;
        // A value of 0 here, whether the element is absent or given as zero, means the exam is not
        // looked up at all.
        int codigoMaterialSolus = 0;
        int qtdeAmostraSolus = 0;
        for (int i = 0; i < nodeListExame.getLength(); i++) {
            Node nodeItemExame = nodeListExame.item(i);
            String nodeName = nodeItemExame.getNodeName();
            if (nodeName.equalsIgnoreCase(TAG_CODIGO)) {
                codigo = nodeItemExame.getTextContent();
            } else if (nodeName.equalsIgnoreCase(TAG_CODIGO_MATERIAL)) {
                codigoMaterial = DadoParsers.INTEIRO.stringToDado(nodeItemExame.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_CODIGO_AMB_SOLUS)) {
                codigoAmbSolus = nodeItemExame.getTextContent();
            } else if (nodeName.equalsIgnoreCase(TAG_CODIGO_MATERIAL_SOLUS)) {
                codigoMaterialSolus = DadoParsers.INTEIRO.stringToDado(nodeItemExame.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_QTDE_AMOSTRA_SOLUS)) {
                qtdeAmostraSolus = DadoParsers.INTEIRO.stringToDado(nodeItemExame.getTextContent());
            } else if (nodeName.equals(TAG_CODIGO_EXTERNO)) {
                codigoExterno = nodeItemExame.getTextContent();
            } else if (nodeName.equalsIgnoreCase(TAG_DATA_COLETA)) {
                // Any parse failure falls back to the current time, so a bad collection date does
                // not abort the exam. A missing element leaves dataColeta null.
                try {
                    dataColeta = DadoParsers.DATA_HORA.stringToDado(nodeItemExame.getTextContent());
                } catch (Exception e) {
                    dataColeta = new Date();
                }
            } else if (nodeName.equalsIgnoreCase(TAG_DESCRICAO_MATERIAL)) {
                descricaoMaterial = nodeItemExame.getTextContent();
            } else if (nodeName.equalsIgnoreCase(TAG_TEMPO_JEJUM)) {
                tempoJejum = nodeItemExame.getTextContent();
            } else if (nodeName.equalsIgnoreCase(TAG_TEMPO_DIURESE)) {
                tempoDiurese = nodeItemExame.getTextContent();
            } else if (nodeName.equalsIgnoreCase(TAG_GUIA)) {
                guia = nodeItemExame.getTextContent();
            } else if (nodeName.equalsIgnoreCase(TAG_DEVE_GUIA) && !Funcoes.textoVazio(nodeItemExame.getTextContent())) {
                deveGuia = DadoParsers.BOOLEANO.stringToDado(nodeItemExame.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_DATA_GUIA) && !Funcoes.textoVazio(nodeItemExame.getTextContent())) {
                dataGuia = DadoParsers.DATA.stringToDado(nodeItemExame.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_VALIDADE_GUIA) && !Funcoes.textoVazio(nodeItemExame.getTextContent())) {
                validadeGuia = DadoParsers.DATA.stringToDado(nodeItemExame.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_DATA_AUTORIZACAO) && !Funcoes.textoVazio(nodeItemExame.getTextContent())) {
                dataAutorizacao = DadoParsers.DATA.stringToDado(nodeItemExame.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_DATA_VALIDADE_AUTORIZACAO) && !Funcoes.textoVazio(nodeItemExame.getTextContent())) {
                dataValidadeAutorizacao = DadoParsers.DATA.stringToDado(nodeItemExame.getTextContent());
            } else if (nodeName.equalsIgnoreCase(TAG_CODIGO_AUTORIZACAO) && !Funcoes.textoVazio(nodeItemExame.getTextContent())) {
                codigoAutorizacao = nodeItemExame.getTextContent();
            }
        }

        // Lookup needs both a non-empty Solus exam code and a positive material code. For example,
        // codigoAmbSolus "ABC" with codigoMaterialSolus 0 skips this block. The method then
        // returns null without adding a rejection.
        if (Funcoes.textoVazio(codigoAmbSolus) == false && codigoMaterialSolus > 0) {
            List<Registro> exames = localizaExameEvtevex(codigoAmbSolus, codigoMaterialSolus, qtdeAmostraSolus, conexao, logger);
            if (exames != null && exames.isEmpty() == false) {
                // Every matching row receives the same copy of the element's fields. The exam and
                // material codes come from the row itself and are written back unchanged.
                for (Registro exame : exames) {
                    codigo = exame.getString(TAG_CODIGO_EXAME);
                    codigoMaterial = exame.getInt(TAG_CODIGO_MATERIAL);
                    exame.setValor(TAG_CODIGO_EXAME, codigo);
                    exame.setValor(TAG_CODIGO_MATERIAL, codigoMaterial);
                    // deveGuia is first forced to false, so only the else branch below can turn it
                    // on.
                    exame.setValor(TAG_DEVE_GUIA, false);
                    exame.setValor(TAG_CODIGO_EXTERNO, codigoExterno);
                    exame.setValor(TAG_DATA_MATERIAL, dataColeta);
                    exame.setValor(TAG_TEMPO_JEJUM, tempoJejum);
                    exame.setValor(TAG_TEMPO_DIURESE, tempoDiurese);
                    exame.setValor(TAG_VOLUME_DIURESE, volumeDiurese);
                    exame.setValor(TAG_DESCRICAO_MATERIAL, descricaoMaterial);
                    exame.setValor(TAG_COD_EXAME_ORIGEM, codigoAmbSolus);
                    exame.setValor(TAG_COD_MAT_ORIGEM, codigoMaterialSolus);
                    // Guide data and the deveGuia flag are exclusive. Without deveGuia, the guide
                    // number and dates are copied; with it, only the flag is set to true and the
                    // guide fields stay unset.
                    if (deveGuia == false) {
                        exame.setValor(TAG_GUIA, guia);
                        exame.setValor(TAG_DATA_GUIA, dataGuia);
                        exame.setValor(TAG_VALIDADE_GUIA, validadeGuia);
                    } else {
                        exame.setValor(TAG_DEVE_GUIA, deveGuia);
                    }
                    exame.setValor(TAG_DATA_AUTORIZACAO, dataAutorizacao);
                    exame.setValor(TAG_DATA_VALIDADE_AUTORIZACAO, dataValidadeAutorizacao);
                    exame.setValor(TAG_CODIGO_AUTORIZACAO, codigoAutorizacao);
                }
                
                return exames;
                
            } else {
                // The key is plain string concatenation of the triple. For example, "ABC" with
                // material 2 and quantity 1 gives "ABC21". Repeated rejections of the same triple
                // overwrite one entry, so each is reported once. A null from a SQL error in
                // localizaExameEvtevex also lands here.
                rejeitados.put(codigoAmbSolus + codigoMaterialSolus + qtdeAmostraSolus, new String[]{codigoAmbSolus, String.valueOf(codigoMaterialSolus), String.valueOf(qtdeAmostraSolus)});
            }
        }
        
        // Reached both for exams with no Solus code and for rejected ones. parseExames drops the
        // null in either case.
        return null;
    }

    /**
     * Returns one record per relacionamentosolus row matching the triple, carrying the exam code
     * and material code. For each row it also raises sol_qtderecebida by one. It returns null when
     * no row matches or a SQLException occurs.
     */
    private static List<Registro> localizaExameEvtevex(String codigoAmbSolus, int codigoMaterialSolus, int qtdeAmostraSolus, Conexao conexao, Logger logger) {
        List<Registro> exames = new ArrayList<>();
        Statement st = conexao.getStatement();
        // The UPDATE filters on the same triple as the SELECT, so each run sets the count on every
        // row of that triple. It writes the value read from the current row plus one.
        PreparedStatement pst = conexao.getPreparedStatement(" update relacionamentosolus set sol_qtderecebida = ? where sol_amb = ? and sol_material = ? and sol_qtdeamostra = ?");
        try { 
            StringBuilder sb = new StringBuilder();            
            sb.append("select exa_codigo, mco_codigo, coalesce(sol_qtderecebida, 0) as sol_qtderecebida from relacionamentosolus ");
            // The text code is embedded as an SQL literal with each single quote doubled, so O'X
            // becomes O''X. The two integers are appended directly.
            sb.append(" where sol_amb  = '").append(codigoAmbSolus.replace("'", "''")).append("'");
            sb.append(" and sol_material = ").append(codigoMaterialSolus);
            sb.append(" and sol_qtdeamostra = ").append(qtdeAmostraSolus);
            ResultSet rs = conexao.executeQuery(st, sb);
            // Testing with if before the do-while tells the no-row case apart from the found case.
            // The first row is consumed by that test and handled in the first pass of the loop.
            if (rs.next()) {
                do {
                    Registro exame = new Registro();
                    exame.setValor(TAG_CODIGO_EXAME, rs.getString("exa_codigo"));
                    exame.setValor(TAG_CODIGO_MATERIAL, rs.getInt("mco_codigo"));
                
                    // coalesce in the query turns a NULL count into 0. A first receipt therefore
                    // stores 1, and a count of 3 becomes 4.
                    int qtdeRecebida = (rs.getInt("sol_qtderecebida") + 1);			
                    pst.setInt(1, qtdeRecebida);
                    pst.setString(2, codigoAmbSolus);
                    pst.setInt(3, codigoMaterialSolus);
                    pst.setInt(4, qtdeAmostraSolus);
                    pst.executeUpdate();
                    
                    exames.add(exame);
                } while (rs.next());
                
                // The statements are closed and conexao.arquivaSQL is called only after every
                // row's update has run without an exception.
                pst.close();
                conexao.fecharStatement(st);
                conexao.arquivaSQL();
            
                return exames;                
            } else {
                // No matching row is logged at INFO and falls through to return null. parseExame
                // then records the triple in rejeitados.
                logger.log(Level.INFO, String.format("Exame não localizado na tabela relacionamentosolus Exame %s - %s - %s", codigoAmbSolus, codigoMaterialSolus, qtdeAmostraSolus));
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, String.format("Erro ao tentar localizar exame do Evtevex Exame %s %s %s", codigoAmbSolus, codigoMaterialSolus, qtdeAmostraSolus));
            logger.log(Level.WARNING, "Erro: " + e.getMessage());
            conexao.fecharStatement(st);
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        
        return null;
    }

    public static boolean salvaRequisicoes(List<Registro> requisicoes, Conexao conexao, Logger logger, Apoiado apoiado) {
        return true;
    }

    /**
     * Builds the lot parameter set with the next lot number, one entry per requisition and nested
     * exam entries. It then wraps the lot with the convenio key and the apoio flag.
     */
    public static ParametroSet loteToParam(List<Registro> requisicoes, Apoiado apoiado, List<ParametroSet> listParamPac,
                                           Conexao conexao) throws ParseException, SQLException {
        ParametroSet paramLote = new ParametroSet();
        
        
        Statement st = conexao.getStatement();
        StringBuilder sb = new StringBuilder();
        // max over no rows still yields one row holding SQL NULL, and getInt returns 0 for it, so
        // the first lot gets 1. Otherwise, for example, a max of 41 gives 42.
        sb.append("select max(lot_codigo) from loteapoio ");
        sb.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
        sb.append(" and con_codigo = ").append(apoiado.getCodigo());
        int lote = 1;
        ResultSet rs = conexao.executeQuery(st, sb);
        if (rs.next()) {
            lote = (rs.getInt(1) + 1);            
        }
        conexao.fecharStatement(st);
        
        paramLote.setInt("codigo", lote);
        paramLote.setDate("data", Calendar.getInstance().getTime());
        paramLote.setString("caixa", null);
        List<ParametroSet> paramRequisicoes = new ArrayList<>();
        for (Registro req : requisicoes) {
            ParametroSet paramReq = new ParametroSet();
            // The requisition code must be a numeric string. A non-numeric codigoExterno throws
            // NumberFormatException and aborts the whole lot.
            paramReq.setLong("codigoRequisicao", Long.parseLong(req.getString("codigoExterno")));            
            paramReq.setDate("data", Calendar.getInstance().getTime());            
            paramReq.setString("hora", Funcoes.formataData("HH:mm", Calendar.getInstance().getTime()));
            // The requisition is linked to its patient by comparing the patient's codigoExterno
            // with each entry in listParamPac. If several entries match, the last one wins; if
            // none matches, codigoPacienteServidor is left unset.
            for (ParametroSet p : listParamPac) {
                if (req.getValor(TAG_PACIENTE, Registro.class).getString("codigoExterno").equals(p.getParametroSet("paciente").getString("codigoExterno"))){
                    paramReq.setLong("codigoPacienteServidor", p.getLong("codigoApoio"));
                }
            }
            // The requisition's own age is used when present; otherwise the patient's age is used.
            paramReq.setInt("idade", req.getValor(TAG_IDADE) != null ? req.getInt(TAG_IDADE) : req.getValor(TAG_PACIENTE, Registro.class).getInt(TAG_IDADE));
            paramReq.setString("tipoIdade", !Funcoes.textoVazio(req.getString(TAG_TIPO_IDADE)) ? req.getString(TAG_TIPO_IDADE) : req.getValor(TAG_PACIENTE, Registro.class).getString(TAG_TIPO_IDADE));
            paramReq.setDouble("peso", req.getDouble(TAG_PESO));
            paramReq.setDouble("altura", req.getDouble(TAG_ALTURA));
            paramReq.setString("obs", req.getString(TAG_OBS));
            // A nested medico record takes precedence. Failing that, the flat doctor fields are
            // used when conselho is not null, and an empty CRM is sent as the literal "CRM".
            if (req.getValor("medico") != null) {
                paramReq.setString("medicoConselho", req.getValor("medico", Registro.class).getString("conselho"));
                paramReq.setString("medicoCrm", req.getValor("medico", Registro.class).getString("crm"));
                paramReq.setString("medicoUf", req.getValor("medico", Registro.class).getString("uf"));
            } else if(req.getString(TAG_MEDICO_CONSELHO) != null){
                paramReq.setString("medicoConselho", req.getString(TAG_MEDICO_CONSELHO));
                paramReq.setString("medicoCrm", !Funcoes.textoVazio(req.getString(TAG_MEDICO_CRM)) ? req.getString(TAG_MEDICO_CRM) : "CRM");
                paramReq.setString("medicoUf", req.getString(TAG_MEDICO_UF));
                paramReq.setString("medicoNome", req.getString(TAG_MEDICO_NOME));
            }
            paramReq.setString("tipoIdade", req.getString(TAG_TIPO_IDADE));
            paramReq.setString("dadosClinicos", req.getString(TAG_DADOS_CLINICOS));
            paramReq.setBoolean("gestante", req.getBoolean(TAG_GESTANTE));
            paramReq.setDate("dum", req.getDate(TAG_DUM));
            // dumNaoInformado is simply the inverse of whether the requisition record holds a dum
            // value.
            paramReq.setBoolean("dumNaoInformado", req.getValor(TAG_DUM) == null);
            paramReq.setBoolean("neoNatal", req.getBoolean(TAG_NEONATO));
            paramReq.setDouble("altura", req.getDouble(TAG_ALTURA));
            paramReq.setDouble("peso", req.getDouble(TAG_PESO));                        
            paramReq.setString("guia", req.getString(TAG_GUIA));
            paramReq.setBoolean("deveGuia", req.getBoolean(TAG_DEVE_GUIA));
            paramReq.setString("matricula", req.getString(TAG_MATRICULA));
            paramReq.setDate("validadeGuia", req.getDate(TAG_VALIDADE_GUIA));
            paramReq.setInt("situacao", null);
            
            List<ParametroSet> paramExames = new ArrayList<>();
            // The exames list is created only when an exames element was parsed, so every
            // requisition reaching here is expected to have one.
            List<Registro> exames =  req.getValor(TAG_EXAMES, List.class);
            for (Registro ex : exames) {
                ParametroSet paramEx = new ParametroSet();
                paramEx.setString("codigoExame", ex.getString(TAG_CODIGO_EXAME));
                paramEx.setInt("codigoMaterial", ex.getInt(TAG_CODIGO_MATERIAL));
                paramEx.setString("descricaoMaterial", ex.getString(TAG_DESCRICAO_MATERIAL));
                paramEx.setString("resposta", null);
                paramEx.setInt("metodo", null);                
                paramEx.setDouble("volumeDiurese", ex.getDouble(TAG_VOLUME_DIURESE));
                paramEx.setString("tempoDiurese", ex.getString(TAG_TEMPO_DIURESE));
                paramEx.setString("obs", ex.getString(TAG_OBS));
                // The exam's data is the moment of conversion, not the collection date stored
                // under dataMaterial.
                paramEx.setDate("data", Calendar.getInstance().getTime());
                paramEx.setString("tempoJejum", ex.getString(TAG_TEMPO_JEJUM));
                paramEx.setString("guia", ex.getString(TAG_GUIA));
                paramEx.setBoolean("deveGuia", ex.getBoolean(TAG_DEVE_GUIA));                
                paramEx.setDate("dataGuia", ex.getDate(TAG_DATA_GUIA));
                paramEx.setDate("validadeGuia", ex.getDate(TAG_VALIDADE_GUIA));
                paramEx.setDate("dataAutorizacao", ex.getDate(TAG_DATA_AUTORIZACAO));
                paramEx.setDate("dataValidadeAutorizacao", ex.getDate(TAG_DATA_VALIDADE_AUTORIZACAO));
                paramEx.setString("codigoAutorizacao", ex.getString(TAG_CODIGO_AUTORIZACAO));
                paramExames.add(paramEx);
            }
            paramReq.setListParam("exames", paramExames);
            paramRequisicoes.add(paramReq);
        }
        paramLote.setListParam("requisicoes", paramRequisicoes);
        
        // The outer set carries the convenio key and the lot, with apoio set to true.
        ParametroSet param = new ParametroSet();
        param.setString("chave", apoiado.getChave());
        param.setParametroSet("lote", paramLote);
        param.setBoolean("apoio", true);
        
        
        return param;
    }

    /**
     * Produces one wrapped patient set for each requisition that has a patient. A patient shared
     * by several requisitions therefore appears once per requisition. Fields with no source in the
     * parsed data are set explicitly to null.
     */
    public static List<ParametroSet> getParamPacientes(List<Registro> requisicoes, Conexao conexao, String chave) throws ParseException {
        List<ParametroSet> paramPacientes = new ArrayList<>();
        for (Registro r : requisicoes) {
            Registro p = r.getValor(TAG_PACIENTE, Registro.class);
            if(p != null){
                ParametroSet pac = new ParametroSet();
                // The numeric code is parsed from the patient's codigoExterno, which must
                // therefore be a digit string, and the same text is also kept as codigoExterno.
                pac.setLong("codigo", Long.parseLong(p.getString("codigoExterno")));
                pac.setString("codigoExterno", p.getString(TAG_CODIGO_EXTERNO));
                pac.setString("nome", p.getString(TAG_NOME));
                pac.setString("bairro", null);
                pac.setString("sexo", p.getString(TAG_SEXO));
                pac.setDate("nascimento", p.getDate(TAG_NASCIMENTO));
                pac.setBoolean("vip", false);
                pac.setString("grupoSangue", p.getString(TAG_GRUPO_SANGUE));
                pac.setString("fatorRH", p.getString(TAG_FATOR_RH));
                pac.setString("fatorDU", p.getString(TAG_FATOR_DU));
                pac.setString("cor", p.getString(TAG_COR));
                pac.setString("observacao", p.getString(TAG_OBS));
                pac.setString("dadosClinicos", p.getString(TAG_DADOS_CLINICOS));
                pac.setDouble("peso", p.getDouble(TAG_PESO));
                pac.setDouble("altura", p.getDouble(TAG_ALTURA));
                pac.setString("matriculaConvenio", null);
                pac.setString("titularConvenio", null);
                pac.setString("profissao", p.getString(TAG_PROFISSAO));
                // fumante and diabetico are set only when parsed, so an absent answer stays absent
                // instead of becoming false.
                if (p.getValor(TAG_FUMANTE) != null) {
                    pac.setBoolean("fumante", p.getBoolean(TAG_FUMANTE));
                }
                if (p.getValor(TAG_DIABETICO) != null) {
                    pac.setBoolean("diabetico", p.getBoolean(TAG_DIABETICO));
                }
                pac.setString("rg", p.getString(TAG_RG));
                pac.setString("cpf", p.getString(TAG_CPF));
                pac.setString("estadoCivil", p.getString(TAG_ESTADO_CIVIL));
                pac.setInt("numeroFilhos", p.getInt(TAG_NUMERO_FILHOS));
                pac.setDate("dum", p.getDate(TAG_DUM));
                pac.setInt("cidade", null);
                pac.setString("fax", null);
                pac.setString("celular", null);
                pac.setString("foneComercial", null);
                pac.setString("fone", null);
                pac.setString("cep", null);
                pac.setString("complemento", null);
                pac.setString("endereco", null);
                pac.setString("email", null);
                pac.setString("tipoIdade", p.getString(TAG_TIPO_IDADE));
                pac.setInt("idade", p.getInt(TAG_IDADE));
                if (p.getValor("medico") != null) {
                    pac.setString("medicoConselho", p.getValor("medico", Registro.class).getString("conselho"));
                    pac.setString("medicoCrm", p.getValor("medico", Registro.class).getString("crm"));
                    pac.setString("medicoUf", p.getValor("medico", Registro.class).getString("uf"));
                }
                pac.setString("foneContato", null);
                pac.setString("nomeContato", null);
                pac.setString("mae", p.getString(TAG_MAE));
                pac.setString("pai", p.getString(TAG_PAI));
                pac.setBoolean("malaDireta", false);
                
                // Each patient is wrapped together with the chave. This outer set is the one
                // loteToParam searches, reading its paciente and codigoApoio values.
                ParametroSet param = new ParametroSet();                
                param.setParametroSet("paciente", pac);
                param.setString("chave", chave);
                
                paramPacientes.add(param);
            }
        }
        return paramPacientes;
    }

    /**
     * Writes the reply XML in a fixed order: the lot code, then each patient's code, codigoApoio
     * and name, then each requisition's code and codigoApoio, then the rejected Solus exams. The
     * patient codigoApoio and the requisition codigoServidor are read from the sets, so they must
     * already be filled in when this runs.
     */
    public static String paramToXml(List<ParametroSet> pacientes, ParametroSet lote, Map<String, String[]> rejeitados) throws XMLStringBuilderException {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir("lote");
        xml.escrever(TAG_CODIGO, String.valueOf(lote.getInt("lote")));
        xml.abrir("pacientes");
        for (ParametroSet parametroSet : pacientes) {
            ParametroSet paciente = parametroSet.getParametroSet("paciente");
            xml.abrir("paciente");
            xml.escrever(TAG_CODIGO, String.valueOf(paciente.getLong("codigo")));
            xml.escrever("codigoApoio", String.valueOf(parametroSet.getLong("codigoApoio")));
            xml.escrever(TAG_NOME, paciente.getString("nome"));
            xml.fechar("paciente");
        }
        xml.fechar("pacientes");
        List<ParametroSet> requisicoes = lote.getListParam("requisicoes");
        xml.abrir("requisicoes");
        for (ParametroSet requisicao : requisicoes) {
            xml.abrir("requisicao");
            xml.escrever(TAG_CODIGO, String.valueOf(requisicao.getLong("codigo")));
            xml.escrever("codigoApoio", String.valueOf(requisicao.getLong("codigoServidor")));
            xml.fechar("requisicao");
        }
        xml.fechar("requisicoes");
        // The rejeitados element is always written and is simply empty when nothing was rejected.
        xml.abrir("rejeitados");
        if (rejeitados.isEmpty() == false) {
            for (Map.Entry<String, String[]> entry : rejeitados.entrySet()) {
                // Only entries shaped like those parseExame stores are written: an array of
                // exactly three strings holding the code, the material and the quantity.
                if (entry.getValue() != null && entry.getValue().length == 3) {
                    xml.abrir("exameSolus");
                    xml.escrever(TAG_CODIGO_AMB_SOLUS, entry.getValue()[0]);
                    xml.escrever(TAG_CODIGO_MATERIAL_SOLUS, entry.getValue()[1]);
                    xml.escrever(TAG_QTDE_AMOSTRA_SOLUS, entry.getValue()[2]);
                    xml.fechar("exameSolus");
                }
            }
        }
        xml.fechar("rejeitados");
        xml.fechar("lote");
        return xml.getXML();
    }
}
