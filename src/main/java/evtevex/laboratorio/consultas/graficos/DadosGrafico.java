/*
 * Carries one chart point; toString gives labels such as "3/23" for March 2023.
 */
package evtevex.laboratorio.consultas.graficos;

class DadosGrafico{
    
    Integer ano;
    Integer mes;
    int qtdeRequisicoes;
    String descricaoColeta;

    @Override
    public String toString() {
        return mes + "/" + ano.toString().substring(2);
    }
    
    
}
