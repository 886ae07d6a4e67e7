package evtevex.laboratorio.resultados;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JTabbedPane;

/**
 * Classe que estende a JTabbedPane e serve para inserir o exame e associar os dados originais do mesmo
 * a cada aba, para controle de change log.
 */
class TabbedPaneDigitacao extends JTabbedPane{

    private HashMap<Integer, DadosExameRequisicao> listaDadosExame = new HashMap<Integer, DadosExameRequisicao>();

    /**
     * Insere um novo exame no painel com abas
     * @param titulo Cabecalho
     * @param componente data + usuario + setor + metodo
     * @param indice Chave da aba
     * @param dadosExame Informcoes do exame originais, para controle de change log
     */
    public void insertTab(String titulo, Component componente, int indice, DadosExameRequisicao dadosExame) {
        listaDadosExame.put(indice, dadosExame);
        super.insertTab(titulo, null, componente, null, indice);
    }

    /**
     * Dados originais do exame.
     * @param indice Aba para obter os dados
     * @return Dados originais do exame, copia para change log, se ocorrer
     */
    public DadosExameRequisicao getDadosExame(int indice) {
    	return listaDadosExame.get(indice);
    }

	public TabbedPaneDigitacao(int tabPlacement) {
		super(tabPlacement);
	}

}
