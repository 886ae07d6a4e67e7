/*
 * Builds nested Registro records for an export, each keyed by CampoExportacaoEvtevexWs tags.
 * Patient, material and request records are flat maps of their arguments. A result record gets its
 * header fields from geraRegistroResultadoExame, then trataTipoResultado uses the tipo argument to
 * decide how the result body is attached. The body is read from the current row of the caller's
 * ResultSet, so the caller must already have positioned that row. None of these methods advances
 * or closes the ResultSet.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Static builders of Registro objects keyed by CampoExportacaoEvtevexWs tags; the private
 * constructor keeps it from being instantiated.
 */
public class ParserExportacaoEvtevexWs {
    
    /**
     * Column read from the caller's ResultSet. It holds the raw field-by-field result text that
     * Resultado.getCamposResultado splits into named fields.
     */
    private final static String EXR_RESULTADO     = "exr_resultado";
    private final static String ERT_RESULTADOPDF     = "ert_resultadopdf";
    
    /**
     * Two more columns read from the caller's ResultSet. The apoiado code is looked up in
     * amostrasId to find the sample id. The external code is exported as TAG_ID_LIS.
     */
    private final static String EXR_CODIGO_APOIADO = "exr_codigoapoiado";
    private final static String EXR_CODIGO_EXTERNO = "exr_codigoexterno";
    
    //Campos de hash gerado
    private final static String ROTULO              = "rotulo";
    
    private ParserExportacaoEvtevexWs() {
        
    }
    
    /**
     * Every argument except datanasc goes to setValor unchanged. A null datanasc is stored as an
     * empty string instead.
     */
    public static Registro geraRegistroPaciente(Integer codigo, String codigoLis, String codigoAol, Date datanasc, String nome, String sexo) {
        Registro registro = new Registro();
        
        registro.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO.getTag(), codigo);
        registro.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO_LIS.getTag(), codigoLis);
        registro.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO_AOL.getTag(), codigoAol);
        registro.setValor(CampoExportacaoEvtevexWs.TAG_DATANASC.getTag(), datanasc != null ? datanasc : "");
        registro.setValor(CampoExportacaoEvtevexWs.TAG_NOME.getTag(), nome);
        registro.setValor(CampoExportacaoEvtevexWs.TAG_SEXO.getTag(), sexo);
        
        return registro;
    }
    
    /**
     * Flat material record holding only the code and the description.
     */
    public static Registro geraRegistroMaterial(Integer codigo, String descricao) {
        Registro registro = new Registro();
        registro.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO.getTag(), codigo);
        registro.setValor(CampoExportacaoEvtevexWs.TAG_DESCRICAO.getTag(), descricao);
        
        return registro;
    }
    
    /**
     * Flat request record that points to its patient through TAG_PACIENTE, using the patient code
     * passed in as a string.
     */
    public static Registro geraRegistroSolicitacao(Integer codigo, String codigoAol, String codigoLis, 
                                                   String codigoPaciente) {
        Registro solicitacao = new Registro();
        
        solicitacao.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO.getTag(), codigo);
        solicitacao.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO_AOL.getTag(), codigoAol);
        solicitacao.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO_LIS.getTag(), codigoLis);
        solicitacao.setValor(CampoExportacaoEvtevexWs.TAG_PACIENTE.getTag(), codigoPaciente);
        
        return solicitacao;
    }
    
    /**
     * Monta o resultado de acordo com o tipo de resultado, ou seja, layout, pdf ou CAMPO X CAMPO.
     * @param codigoExame
     * @param dataResultado
     * @param metodo
     * @param observacao
     * @param normal
     * @param rs
     * @param amostrasId
     * @param codigoapoiado
     * @param ignorarRotulo
     * @param tipo
     * @return
     * @throws SQLException 
     */
    public static Registro geraRegistroResultadoExame(String codigoExame, Date dataResultado, String metodo, String observacao, String normal, 
            ResultSet rs, Map<String, String> amostrasId, boolean codigoapoiado, boolean ignorarRotulo, String tipo) throws SQLException {
        // Fills the exam header. Only observacao is replaced, by an empty string, when it is null.
        // The other values go in as given.
        Registro exame = new Registro();
        exame.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO.getTag(), codigoExame);
        exame.setValor(CampoExportacaoEvtevexWs.TAG_DATARESULTADO.getTag(), dataResultado);
        exame.setValor(CampoExportacaoEvtevexWs.TAG_METODO.getTag(), metodo);
        exame.setValor(CampoExportacaoEvtevexWs.TAG_OBSERVACAO.getTag(), observacao != null ? observacao : "");
        exame.setValor(CampoExportacaoEvtevexWs.TAG_NORMAL.getTag(), normal);
        
        // The result body is added to this same Registro by trataTipoResultado, which returns it.
        return trataTipoResultado(rs, amostrasId, codigoapoiado, ignorarRotulo, exame, tipo);
    }

    private static Registro trataTipoResultado(ResultSet rs, Map<String, String> amostrasId, boolean codigoapoiado, boolean ignorarRotulo, 
            Registro exame, String tipo) throws SQLException {
        // Integer.valueOf(tipo) throws NumberFormatException for a null or non-numeric tipo. Tipo
        // "0" with non-empty exr_resultado attaches the list of field lines under TAG_RESULTADOS.
        // Tipo "0" with an empty exr_resultado falls into the else branch and, not being 1, is
        // attached as PDF. Tipo "2" is also treated as PDF.
        if((Integer.valueOf(tipo) == 0) && !Funcoes.textoVazio(rs.getString(EXR_RESULTADO))) {
            exame.setValor(CampoExportacaoEvtevexWs.TAG_RESULTADOS.getTag(), geraRegistroLinhasResultadosCampoCampo(rs, amostrasId, codigoapoiado, ignorarRotulo));
        } else {
            // Only tipo 1 is treated as layout. Every other value in this branch uses the PDF tag.
            String campoImportacao = (Integer.valueOf(tipo) == 1) ? CampoExportacaoEvtevexWs.TAG_RESULTADO_LAYOUT.getTag() : CampoExportacaoEvtevexWs.TAG_RESULTADO_PDF.getTag();
            // Layout and PDF results carry only the row's external code here. The content itself
            // is exported separately through geraResultadoLayoutPorExame or
            // geraResultadoPDFPorExame.
            exame.setValor(campoImportacao, geraRegistroIdLis(rs.getString(EXR_CODIGO_EXTERNO)));
        }
        return exame;
    }
    
    /**
     * Wraps a nested record under TAG_RESULTADO_LAYOUT. It has the same outer shape as
     * geraResultadoPDFPorExame.
     */
    public static Registro geraResultadoLayoutPorExame(String filialRequisicao, String exameMaterial, String resultadoLayout) {
        Registro exame = new Registro();
        exame.setValor(CampoExportacaoEvtevexWs.TAG_RESULTADO_LAYOUT.getTag(), geraRegistroResultadoLayout(filialRequisicao, exameMaterial, resultadoLayout));
        
        return exame;
    }

    /**
     * The request branch goes under CODIGO_LIS and the exam/material key under ID_LIS. This is the
     * same pair that the PDF variant uses.
     */
    private static Registro geraRegistroResultadoLayout(String filialRequisicao, String exameMaterial, String resultadoLayout) {
        Registro resultado = new Registro();
        resultado.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO_LIS.getTag(), filialRequisicao);
        resultado.setValor(CampoExportacaoEvtevexWs.TAG_ID_LIS.getTag(), exameMaterial);
        resultado.setValor(CampoExportacaoEvtevexWs.TAG_CONTEUDO_LAYOUT.getTag(), resultadoLayout);
        
        return resultado;
    }
    
    public static Registro geraResultadoPDFPorExame(String filialRequisicao, String exameMaterial, String resultadoPDF) {
        Registro exame = new Registro();
        exame.setValor(CampoExportacaoEvtevexWs.TAG_RESULTADO_PDF.getTag(), geraRegistroResultadoPDF(filialRequisicao, exameMaterial, resultadoPDF));
        
        return exame;
    }

    private static Registro geraRegistroResultadoPDF(String filialRequisicao, String exameMaterial, String resultadoPDF) {
        Registro resultado = new Registro();
        resultado.setValor(CampoExportacaoEvtevexWs.TAG_CODIGO_LIS.getTag(), filialRequisicao);
        resultado.setValor(CampoExportacaoEvtevexWs.TAG_ID_LIS.getTag(), exameMaterial);
        resultado.setValor(CampoExportacaoEvtevexWs.TAG_CONTEUDO_PDF.getTag(), resultadoPDF);
        
        return resultado;
    }
    
    /**
     * Monta as linhas do Tipo de exportação CAMPO X CAMPO, separando código LIS e ROTULO, 
     * para facilitar a recuperação de cada campo.
     * @param rs
     * @param amostrasId
     * @param codigoapoiado
     * @param ignorarRotulo
     * @return
     * @throws SQLException 
     */
    private static List<Registro> geraRegistroLinhasResultadosCampoCampo(ResultSet rs, Map<String, String> amostrasId, boolean codigoapoiado, boolean ignorarRotulo) throws SQLException {
        // Builds one Registro per field parsed from exr_resultado. The output order follows the
        // iteration order of the map returned by getCamposResultado.
        List<Registro> resultados = new LinkedList<Registro>();
        
        Map<String, Object> campos = Resultado.getCamposResultado(rs.getString(EXR_RESULTADO));
        
        for(Map.Entry<String, Object> entry : campos.entrySet()) {
            Registro resultado = new Registro();
            
            String key = entry.getKey();
            Object value = entry.getValue();
            
            // The sample id is taken from amostrasId only when codigoapoiado is true, the column
            // is non-empty and the map has that key. For example, with codigoapoiado false, or
            // with "A1" missing from the map, TAG_AMOSTRA is 0. The row never changes inside the
            // loop, so every line gets the same sample.
            if(codigoapoiado && !Funcoes.textoVazio(rs.getString(EXR_CODIGO_APOIADO)) 
                    && amostrasId.containsKey(rs.getString(EXR_CODIGO_APOIADO))) {
                resultado.setValor(CampoExportacaoEvtevexWs.TAG_AMOSTRA.getTag(), amostrasId.get(rs.getString(EXR_CODIGO_APOIADO)));
            } else {
                resultado.setValor(CampoExportacaoEvtevexWs.TAG_AMOSTRA.getTag(), 0);
            }

            // The prefix match is case-insensitive, so keys such as "Rotulo2" are dropped when
            // ignorarRotulo is set. The Registro already filled with the sample is discarded along
            // with the skipped key.
            if(key.toLowerCase().startsWith(ROTULO) && ignorarRotulo) {
                continue;
            }

            resultado.setValor(CampoExportacaoEvtevexWs.TAG_LINHA_RESULTADO.getTag(), key);
            resultado.setValor(CampoExportacaoEvtevexWs.TAG_RESULTADO.getTag(), value);
            // Each line repeats the row's external code, so every field can be traced back to the
            // same exam.
            resultado.setValor(CampoExportacaoEvtevexWs.TAG_ID_LIS.getTag(), rs.getString(EXR_CODIGO_EXTERNO));
            
            resultados.add(resultado);
        }
        
        return resultados;
    }
    
    /**
     * Holds only TAG_ID_LIS. It is used for the layout and PDF cases of trataTipoResultado.
     */
    private static Registro geraRegistroIdLis(String idLis) {
        Registro resultado = new Registro();
        resultado.setValor(CampoExportacaoEvtevexWs.TAG_ID_LIS.getTag(), idLis);
        
        return resultado;
    }
}
