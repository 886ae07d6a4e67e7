/*
 * Holds the field keys shared with CamposImportacaoAlvaro and two ways to get the Álvaro exam text
 * that feeds it. One is a lookup in examesalvaro by branch, external lab, exam and material; the
 * other is a file picked by the user. Both build a CamposImportacaoAlvaro from that text. They
 * return null when nothing is found, when the input does not fit, or after an error is logged.
 */
package evtevex.laboratorio.util.parsers.alvaro.resultado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFileChooser;

public class CamposRelacionamentoAlvaroUtil {

    public static final String REQUISICAO_AOL = "codigo_aol";
    public static final String REQUISICAO_ALVARO = "codigo";
    public static final String OBSERVACAO_EXAME = "observacao";
    public static final String DESCRICAO_EXAME = "desc_exame";
    public static final String CODIGO_EXAME_ALVARO = "cod_exame_alv";
    public static final String DATA_ALTERACAO = "data_alt";
    public static final String VALOR_REFERENCIA = "valor_ref";
    public static final String CODIGO_MAT_ALVARO = "cod_mat_alv";
    public static final String METODOLOGIA = "metodologia";

    public static final String ANTIBIOGRAMAS = "antibiogramas";
    public static final String GRAFICO = "grafico";
    public static final String DATA_RESULTADO = "data_rst";
    public static final String UNIDADE = "unidade";

    /**
     * Prefixes joined with a result line code, as in "valorRef_" + "GLI".
     */
    public static final String VALOR_REFERENCIA_LINHA = "valorRef_";
    public static final String METODOLOGIA_LINHA = "metodologia_";
    public static final String UNIDADE_LINHA = "unidade_";

    public static final String CODIGO_TECNICO_RESPONSAVEL = "codigo_tecnico_responsavel";
    public static final String ASSINATURA_TECNICO_RESPONSAVEL = "assinatura_tecnico_responsavel";
    public static final String NOME_TECNICO_RESPONSAVEL = "nome_tecnico_responsavel";
    public static final String CNES = "CNES";
    
    
    /**
     * Returns null without querying when there is no statement, the lab or exam code is null, or
     * the exam code has no '|'.
     */
    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer materialPai){
        StringBuilder SQL = new StringBuilder();
        Statement st = Conexao.getStatement();

        // codigoExameLabApoio no formato material|exame|...
        if (st == null || codigoLabExterno == null || codigoExameLabApoio == null || codigoExameLabApoio.indexOf('|') <= -1){
            return null;
        }
        
        try {
            // Material is the text before the first '|' and the exam is the text between the first
            // and last '|'. So "SG|GLI|1" gives SG and GLI, while "SG|GLI|1|2" gives exam "GLI|1".
            String mat = codigoExameLabApoio.substring(0, codigoExameLabApoio.indexOf('|'));
            String exa = codigoExameLabApoio.substring(codigoExameLabApoio.indexOf('|')+1, codigoExameLabApoio.lastIndexOf('|'));
            
            StringBuilder sql = new StringBuilder("select alv_xml \n");
            
            sql.append("from examesalvaro \n");
            // The branch from Variaveis.filialPadrao is written into the text; the other three
            // values are bound as parameters in the order lab, exam, material.
            sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
            sql.append("  lae_codigo = ? and \n");
            sql.append("  alv_codexame = ? and \n");

            sql.append("  alv_codmaterial = ?");

            if (Funcoes.textoVazio(exa)){
              return null;
            }
            
            // SQL gets the query only here, and it is the text shown in both error messages below.
            SQL.append(sql);
            // A lab code that is not a number after trimming throws NumberFormatException, which
            // is logged and gives null.
            BigDecimal labExterno = new BigDecimal(codigoLabExterno.trim());
            PreparedStatement ps = st.getConnection().prepareStatement(SQL.toString());
            String tmp;
            try {
                ps.setBigDecimal(1, labExterno);
                ps.setString(2, exa);
                ps.setString(3, mat);

                ResultSet res = ps.executeQuery();
                
                // Only the first row is read, and no row means there is nothing to map.
                if (!res.next()){
                    return null;
                }
                
                tmp = res.getString("alv_xml");
            } finally {
                ps.close();
            }
 
            if (Funcoes.textoVazio(tmp)){
                return null;
            }
                

            // The stored text may be tag-value text or XML; the constructor chooses the path.
            return new CamposImportacaoAlvaro(tmp, xmlExameLabApoio, codigoLabExterno, codigoExameLabApoio, codigoExamePai, materialPai);
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "CarregaCamposRelacionamentoAlvaro: 42");
            return null;
        } catch (NumberFormatException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "CarregaCamposRelacionamentoAlvaro: 42");
            return null;
        }          
    }
    
    /**
     * Gives the same kind of result as the database path, but reads the Álvaro text from a file
     * the user picks. A cancelled dialog gives null, and an exception while reading or building is
     * logged and also gives null.
     */
    public static CamposImportacao carregarCampos(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer materialPai){
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        
        // Removing the accept-all filter leaves the XML filter as the only choice.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Alvaro (*.xml)", "xml"));
    
        if (chooser.showOpenDialog(Laboratorio.getInstancia()) == JFileChooser.APPROVE_OPTION){
            try {
                return new CamposImportacaoAlvaro(StringUtil.lerArquivoTexto(chooser.getSelectedFile()), xmlExameLabApoio, codigoLabExterno, codigoExameLabApoio, codigoExamePai, materialPai);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CamposRelacionamentoAlvaroUtil: 93");
            } 
        }
        
        return null;            
    }

}
