package evtevex.laboratorio.interfaceamento.interfaces.humastar300.util;

import java.util.List;

/**
 * Interface que exige as funções para um registro de dados
 * do protocolo humastar300
 */
public interface DataRecord {
    
    /**
     * Obtém um lista com o tamanho de cada campo do registro de dados
     * @return lista com o tamanho de cada campo do registro de dados
     */
    List<Integer> getFieldsSize();
    
    /**
     * Obtém uma lista com os campos do registro de dados
     * @return lista com os campos do registro de dados
     */
    List<Object> getFields();
    
    /**
     * Preenche os campos do registro de dados dada uma lista de campos
     * @param fields lista de campos
     */
    public void setFields(List<String> fields);
    
    /**
     * Converte os dados do registro para uma string
     */
    String dataRecordToString();
    
    /**
     * Converte uma string em um registro de dados
     * @param string string com os dados do registro
     */
    void stringToDataRecord(String string);
}
