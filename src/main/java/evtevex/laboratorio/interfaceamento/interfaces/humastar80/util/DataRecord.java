package evtevex.laboratorio.interfaceamento.interfaces.humastar80.util;

import java.util.List;

/**
 * Interface para um DataRecord. Cada implementação deve definir seus campos e o
 * tamanho máximo de cada um. DataRecord é um registro de algum dado trocado
 * com o equipamento.
 * 
 */
public interface DataRecord {

    /**
     * Retorna o tamanho de cada campo.
     * @return Lista com o tamanho de cada campo.
     */
    public List<Integer> getFieldsSize();

    /**
     * Retorna a lista de campos.
     * @return Lista com os valores dos campos.
     */
    public List<Object> getFields();

    /**
     * Define os campos do dataRecord a partir da lista fornecida.
     * @param fields Lista com os campos em formato String.
     */
    public void setFields(List<String> fields);
}
