/*
 * Writes one lot document for the external lab: a header whose encoding depends on the sending
 * mode, a registro/lote block stamped with the current date and time, then one pedido per
 * requisition holding patient data and one exame element per exam. Exams come from each
 * requisition's "listaexames" value, and an exam may carry its own "listaexames" of split exams
 * that are written in its place. carregarExamesMaricondi must run before gravarDadosExame, because
 * it parses each exam's external XML and stores the code, material and description keys that
 * gravarDadosExame reads. A per-exam-and-material counter map numbers repeated pairs.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

import evtevex.laboratorio.util.parsers.maricondi.ExameMaricondi;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeradorXmlExportacaoMaricondi {
    
    private static final String FORMATO_HORA = "HH:mm:ss";
    private static final String FORMATO_DATA = "yyyy-MM-dd";
    
    /**
     * Keys read from or written to Registro values; CODIGO_EXAME, CODIGO_MATERIAL and the material
     * description key are set by carregarExamesMaricondi, not by the query.
     */
    public static final String EXR_DATAMATERIAL = "exr_datamaterial";
    public static final String FIL_CODIGO = "fil_codigo";
    public static final String REQ_HORA = "req_hora";
    public static final String REQ_DATA = "req_data";
    public static final String REQ_IDADE = "req_idade";
    public static final String REQ_CODIGO = "req_codigo";
    public static final String PAC_CODIGO = "pac_codigo";
    public static final String PAC_DATANASC = "pac_datanasc";
    public static final String PAC_SEXO = "pac_sexo";
    public static final String PAC_NOME = "pac_nome";
    public static final String MCO_CODIGO = "mco_codigo";
    public static final String EXA_CODIGO = "exa_codigo";
    public static final String CODIGO_EXAME = "codigoExame";
    public static final String CODIGO_MATERIAL = "codigoMaterial";
    public static final String TAG_UTILIZAR_MAT_REQUISICAO = "utilizar-mat-requisicao";
    public static final String TAG_MATERIAL_SELECIONADO = "material-selecionado";
    public static final String TAG_CONSERVANTE_SELECIONADO = "conservante-selecionado";
    public static final String ELE_XMLLABEXTERNO = "ele_xmllabexterno";
    
    /**
     * Chooses an ISO-8859-1 or a UTF-8 header, and whether the material description holds the
     * material or the tube.
     */
    private boolean enviarUsandoWS;
    /**
     * Supplied by the caller and only appended to, so the caller reads the finished document from
     * its own builder.
     */
    private XMLStringBuilder xml;
    
    public GeradorXmlExportacaoMaricondi(boolean enviarUsandoWS, XMLStringBuilder xml) {
        this.enviarUsandoWS = enviarUsandoWS;
        this.xml = xml;
    }
    
    /**
     * numeroLote fills both the record id and the lab lot code, and the protocol is fixed at "2";
     * elements must be opened and closed in matching order.
     */
    public void gerarXML(String numeroLote, String codigoConvenio, List<Registro> requisicoes, Statement st, int digitosTuboFilial, int digitosTuboRequisicao) throws XMLStringBuilderException, ParseException {
        if (enviarUsandoWS) {
            xml.escreveHeader("1.0", "ISO-8859-1");
        }else {
            xml.escreveHeader("1.0", "UTF-8");
        }
        xml.abrir(TAGXmlLoteMaricondiWS.TAG_REGISTRO.toString());
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_PROTOCOLO.toString(), "2");
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_ID.toString(), numeroLote);
        xml.abrir(TAGXmlLoteMaricondiWS.TAG_LOTE.toString());
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_COD_LAB.toString(), codigoConvenio);
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_COD_LOTE_LAB.toString(), numeroLote);
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_DATA_LOTE.toString(), Funcoes.formataData(FORMATO_DATA, new Date()));
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_HORA_LOTE.toString(), Funcoes.formataData(FORMATO_HORA, new Date()));
        
        for (Registro req : requisicoes) {
            criarPedido(req, st, digitosTuboFilial, digitosTuboRequisicao);
        }
        xml.fechar(TAGXmlLoteMaricondiWS.TAG_LOTE.toString());
        xml.fechar(TAGXmlLoteMaricondiWS.TAG_REGISTRO.toString());
    }
    
    private void criarPedido(Registro req, Statement st, int digitosTuboFilial, int digitosTuboRequisicao) throws XMLStringBuilderException, ParseException {
        
        xml.abrir(TAGXmlLoteMaricondiWS.TAG_PEDIDO.toString());
        // The order code is the branch padded to digitosTuboFilial followed by the requisition
        // padded to digitosTuboRequisicao.
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_COD_PED_LAB.toString(), Funcoes.preencheZero(req.getString(FIL_CODIGO), digitosTuboFilial) + Funcoes.preencheZero(req.getString(REQ_CODIGO), digitosTuboRequisicao)); 
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_DATA_PED.toString(), formatar(FORMATO_DATA, req.getDate(REQ_DATA)));
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_HORA_PED.toString(), formatar(FORMATO_HORA, req.getDate(REQ_HORA)));
        xml.abrir(TAGXmlLoteMaricondiWS.TAG_PACIENTE.toString());
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_COD_PAC_LAB.toString(), req.getString(PAC_CODIGO));
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_NOME.toString(), StringUtil.limpaXmlEnvioWebService(req.getString(PAC_NOME)));
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_SEXO.toString(), getSexo(req.getString(PAC_SEXO)));
        // Birth date is written when present; otherwise the age is written under a tag chosen from
        // req_anomes.
        if (req.nulo(PAC_DATANASC)){
            xml.escrever(getTagIdadePaciente(req), req.getString(REQ_IDADE));
        }else{
            xml.escrever(TAGXmlLoteMaricondiWS.TAG_DATA_NASC.toString(), Funcoes.formataData(FORMATO_DATA, req.getDate(PAC_DATANASC)));
        }
        xml.fechar(TAGXmlLoteMaricondiWS.TAG_PACIENTE.toString());
        
        List<Registro> listaExames = (List<Registro>) req.getValor("listaexames");
        // A fresh list per pedido, so duplicate exam/material pairs are skipped only within one
        // requisition.
        criarExames(listaExames, new ArrayList<>(), st);
        
        xml.fechar(TAGXmlLoteMaricondiWS.TAG_PEDIDO.toString());
    }
    
    /**
     * Null-safe: a null mask or date gives an empty element value instead of a formatting error.
     */
    protected String formatar(String masc, Date data) {
        if (masc == null || data == null) {
            return "";
        }
        return Funcoes.formataData(masc, data);
    }
    
    /**
     * Counters start from the top-level exams. Each exam/material key is written once per pedido,
     * and the key is the two codes joined without a separator. An exam with split exams is not
     * written itself; its children are written instead.
     */
    private void criarExames(List<Registro> listaExames, ArrayList<String> listaExamesAdicionados, Statement st) throws XMLStringBuilderException, ParseException {

        Map<ExameMaterialMaricondi, Integer> exaMaricondi = carregarExamesMaricondi(listaExames);
        for (Registro exa : listaExames) {
            String key = exa.getString(EXA_CODIGO) + exa.getString(MCO_CODIGO);
            
            if (listaExamesAdicionados.contains(key)) {
                continue;
            }
            
            List<Registro> listaExamesDesmembrados = (List<Registro>) exa.getValor("listaexames");
            if (listaExamesDesmembrados == null || listaExamesDesmembrados.isEmpty()) {
                gravarDadosExame(exa, exaMaricondi, st);
                listaExamesAdicionados.add(key);
            } else {
                // Parsing the children also sets their code keys; a pair is added at 0 only when
                // absent, so counts already made by earlier exams are kept.
                for (ExameMaterialMaricondi em : carregarExamesMaricondi(listaExamesDesmembrados).keySet()) {
                    if (!exaMaricondi.containsKey(em)) {
                        exaMaricondi.put(em, 0);
                    }
                }
                for (Registro desm : listaExamesDesmembrados) {
                    
                    key = desm.getString(EXA_CODIGO) + desm.getString(MCO_CODIGO);
                    if (listaExamesAdicionados.contains(key)) {
                        continue;
                    }                    
                    
                    gravarDadosExame(desm, exaMaricondi, st);
                    
                    listaExamesAdicionados.add(key);
                }
            }
        }
    }
    
    private void gravarDadosExame(Registro exa, Map<ExameMaterialMaricondi, Integer> exaMaricondi, Statement st) throws XMLStringBuilderException, ParseException {
        String codigoNumericoExame = ExportacaoParaMaricondiDao.getCodigoExameImportado(exa.getString(FIL_CODIGO), exa.getString(CODIGO_EXAME), st);
        // A non-empty numeric code is padded to 4 digits.
        if (!Funcoes.textoVazio(codigoNumericoExame)) {
            codigoNumericoExame = Funcoes.preencheZero(codigoNumericoExame, 4);
        }
        
        xml.abrir(TAGXmlLoteMaricondiWS.TAG_EXAME.toString());
        ExameMaterialMaricondi exaMat = new ExameMaterialMaricondi(exa.getString(CODIGO_EXAME), exa.getString(CODIGO_MATERIAL));
        
        // null comes only from a NULL column, and then the exam code itself is sent. Otherwise the
        // value is material|code|n, where n is the current count plus one, so a second SOR
        // occurrence of code 0123 gives "SOR|0123|2"; a code that was not found gives "SOR||1" the
        // first time. A pair absent from the map makes the unboxing throw NullPointerException.
        if (codigoNumericoExame != null) {
            xml.escrever(TAGXmlLoteMaricondiWS.TAG_COD_EXM_APOIO.toString(), exaMat.material + "|" + codigoNumericoExame + "|"
                    + (exaMaricondi.get(exaMat) + 1));
        } else {
            xml.escrever(TAGXmlLoteMaricondiWS.TAG_COD_EXM_APOIO.toString(), exa.getString(CODIGO_EXAME));
        }
        
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_COD_EXM_LAB.toString(), exa.getString(EXA_CODIGO) + "|" + exa.getString(MCO_CODIGO));
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_DESC_MAT.toString(), exa.getString(TAGXmlLoteMaricondiWS.TAG_DESC_MAT.toString()));
        
        // Incremented after writing, so the next occurrence of the same pair gets the next number.
        exaMaricondi.put(exaMat, exaMaricondi.get(exaMat) + 1);
        // DIV material with the requisition-material flag writes a second description, taken from
        // exr_descricaomaterial or, when that is empty, from mco_descricao; otherwise a selected
        // material writes its description plus conservante.
        if (exaMat.material.equalsIgnoreCase("DIV") && exa.getBoolean(TAG_UTILIZAR_MAT_REQUISICAO)) {
            xml.escrever(TAGXmlLoteMaricondiWS.TAG_DESC_MAT.toString(), Funcoes.textoVazio(exa.getString("exr_descricaomaterial")) ?
                    StringUtil.limpaXmlEnvioWebService(exa.getString("mco_descricao")) :
                    StringUtil.limpaXmlEnvioWebService(exa.getString("exr_descricaomaterial")));
        } else if (!Funcoes.textoVazio(exa.getString(TAG_MATERIAL_SELECIONADO))) {
            xml.escrever(TAGXmlLoteMaricondiWS.TAG_DESC_MAT.toString(), StringUtil.limpaXmlEnvioWebService(exa.getString(TAG_MATERIAL_SELECIONADO)));            
            xml.escrever(TAGXmlLoteMaricondiWS.TAG_CONSERVANTE.toString(), exa.getString(TAG_CONSERVANTE_SELECIONADO));
        }
        
        // Collection date and time both come from exr_datamaterial, and both are empty when it is
        // null.
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_DATA_COLETA.toString(), formatar(FORMATO_DATA, exa.getDate(EXR_DATAMATERIAL)));
        xml.escrever(TAGXmlLoteMaricondiWS.TAG_HORA_COLETA.toString(), formatar(FORMATO_HORA, exa.getDate(EXR_DATAMATERIAL)));
        xml.fechar(TAGXmlLoteMaricondiWS.TAG_EXAME.toString());
    }
    
    /**
     * Changes each Registro in place and returns a map with every parsed exam/material pair at 0.
     * The mnemonic is preferred over the exam code; exams whose parse returns null get no keys and
     * no entry, and duplicate pairs collapse into one entry.
     */
    protected Map<ExameMaterialMaricondi, Integer> carregarExamesMaricondi(List<Registro> exames) {
        Map<ExameMaterialMaricondi, Integer> map = new HashMap<ExameMaterialMaricondi, Integer>();
        
        for (Registro exa : exames) {
            ExameMaricondi em = ExameMaricondi.novaInstancia(exa.getString(ELE_XMLLABEXTERNO));
            if (em != null) {
               String codigoExame = StringUtil.isEmpty(em.getMnemonicoExame()) ? em.getCodigoExame() : em.getMnemonicoExame();
               exa.setValor(CODIGO_EXAME, codigoExame);
               exa.setValor(CODIGO_MATERIAL, em.getMaterial());
               if(enviarUsandoWS) {
                   exa.setValor(TAGXmlLoteMaricondiWS.TAG_DESC_MAT.toString(), em.getMaterial());
               } else {
                   exa.setValor(TAGXmlLoteMaricondiWS.TAG_DESC_MAT.toString(), em.getTubo());
               }
               map.put(new ExameMaterialMaricondi(codigoExame, em.getMaterial()), 0);
           }
       } 
        return map;
    }
    
    /**
     * A maps to IdadeAno and M to IdadeMes, ignoring case; any other value falls through to
     * IdadeDia, and a null req_anomes throws.
     */
    protected String getTagIdadePaciente(Registro req) {
        if (req.getString("req_anomes").equalsIgnoreCase("A")) {
            return "IdadeAno";
        } else {
            if (req.getString("req_anomes").equalsIgnoreCase("M")) {
                return "IdadeMes";
            } else {
                return "IdadeDia";
            }
        }
    }

    /**
     * Matches M and F exactly, case-sensitive; anything else gives Indefinido, and null throws.
     */
    protected String getSexo(String tipo) {
        if (tipo.equals("M")) {
            return "Masculino";
        } else {
            if (tipo.equals("F")) {
                return "Feminino";
            } else {
                return "Indefinido";
            }
        }
    }
}
