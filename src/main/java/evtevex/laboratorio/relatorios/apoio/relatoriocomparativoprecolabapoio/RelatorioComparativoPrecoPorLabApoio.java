/*
 * Swing report screen that compares exam prices and deadlines across two to five external support
 * labs for the default branch. The constructor builds lookup filters for external lab, exam and
 * sector, each limited to the default branch. It also adds an order combo and gives the service's
 * column list to the configurator. When print is pressed, the selections are copied into the
 * shared service and the rows are fetched. Each row's price map becomes one grid line in column
 * order. If the service returns a non-empty template, a half-zoom preview opens in the central
 * panel, with the filter values passed to it as variables.
 */
package evtevex.laboratorio.relatorios.apoio.relatoriocomparativoprecolabapoio;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class RelatorioComparativoPrecoPorLabApoio extends FrmRelPadrao {
	
    public static final String TITULO = "Relatório de comparativo de preços por laboratórios de apoio";
    public static final String DESCRICAO = "Listagem dos preços e prazos de exames por laboratório de apoio";
    public static final String IMAGEM = "relatorios/rel_tab_preco_comparativo_apoio.jpg";

    /**
     * These keys both create the filters here and read their selections in imprimirPressionado, so
     * a key must stay the same in both places.
     */
    private final String FILTRO_LAB_EXTERNO = "filtroLabExterno";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_ORDEM = "filtroOrdem";

    /**
     * One service instance is created in the constructor and reused for every print, so each run
     * overwrites the filters the previous run left in it.
     */
    private ServiceRelatorioComparativoPrecoPorLabApoio serviceRelatorio;

    public RelatorioComparativoPrecoPorLabApoio() {
        montaBarraDescricao(TITULO, DESCRICAO, IMAGEM);

        adicionaRelatorioListener(this);

        // Laboratório Externo
        adicionaItemFiltro(FILTRO_LAB_EXTERNO, "Lab. Externo", "labexterno", "fil_codigo = "+Variaveis.filialPadrao, 1, 
        					new String[] {"lae_codigo","lae_descricao"}, 
        					new String[] {"Código","Descrição"}, new int[] {70,0});

        // Procedimentos/Exames
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = "+Variaveis.filialPadrao, 1, 
        					new String[] {"exa_codigo","exa_descricao"}, 
        					new String[] {"Código","Descrição"}, new int[] {70,0});

        // Setor
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = "+ Variaveis.filialPadrao, 1, 
        					new String[] {"set_codigo","set_descricao"}, 
        					new String[] {"Código","Descrição"}, new int[] {70,0});
        
        setModuloAcesso( getModuloAcesso() );
        setModuloConfigurar( getModuloConfigurar() );
        // The service must exist before the order combo and the configurator fields are set up,
        // because both read their lists from it.
        serviceRelatorio = new ServiceRelatorioComparativoPrecoPorLabApoio();

        // Filtro combo de ordem
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", serviceRelatorio.getOrdem(), 0);
        
        setCamposConfigurador(serviceRelatorio.getCampos());

    }

    /**
     * Most exit paths re-enable the print button. After a successful preview, the preview's close
     * action re-enables it instead.
     */
    public void imprimirPressionado() {

    	// A null selection means no lab was picked. It is checked first so that the length test
    	// below never dereferences null.
    	if ( getSelecionadosFiltro(FILTRO_LAB_EXTERNO,0) == null  ) {
    		Funcoes.mensagem(this, "Nenhum laboratório de apoio foi selecionado. É necessário selecionar no mínimo 2.", JOptionPane.WARNING_MESSAGE);
    		habilitaBotaoImprimir(true);
    		return;
    	}
    	// Selections of 1 or 6 labs are rejected and 2 to 5 are accepted, which matches the five
    	// valorApoio/prazoApoio column pairs the service exposes.
    	if ( ( getSelecionadosFiltro(FILTRO_LAB_EXTERNO,0).length < 2) || 
    		 ( getSelecionadosFiltro(FILTRO_LAB_EXTERNO,0).length > 5)	) {
    		Funcoes.mensagem(this, "É necessário selecionar no mínimo 2 ou no máximo 5 laboratórios de apoio.", JOptionPane.WARNING_MESSAGE);
    		habilitaBotaoImprimir(true);
    		return;
    	}
    	
        ModeloGridTable modelo = new ModeloGridTable(serviceRelatorio.getCampos());
        
        serviceRelatorio.setFiltroExames(getSelecionadosFiltro(FILTRO_EXAME,0));
        serviceRelatorio.setFiltroLabExterno(getSelecionadosFiltro(FILTRO_LAB_EXTERNO,0));
        serviceRelatorio.setFiltroSetor(getSelecionadosFiltro(FILTRO_LAB_EXTERNO,0));
        serviceRelatorio.setFiltroOrdem(getFiltroCombo("filtroOrdem"));
        serviceRelatorio.setFiltroSetor(getSelecionadosFiltro(FILTRO_SETOR,0));
        // The branch filter is always the single default branch, not a user choice.
        serviceRelatorio.setFiltroFiliais(new String[] {Variaveis.filialPadrao});
        
        try {
        	List<Object> listaPrecos = serviceRelatorio.gerarRelatorio();
        
        	// A null or empty result list falls through to the "no data" warning.
        	if (listaPrecos != null && !listaPrecos.isEmpty() ) {
        		Iterator<Object> it = listaPrecos.iterator();
        		ComparativoPrecoPorLabApoioVO comparativo;
        		Object[] o;
        		int contador = 1;
        		while ( it.hasNext() ) {
        			// Each cell is looked up by column name in the row's price map, so a key
        			// missing from the map gives a null cell. If the map itself is null, the loop
        			// does not run and an all-null line is still added.
        			comparativo = (ComparativoPrecoPorLabApoioVO) it.next();
                    o = new Object[serviceRelatorio.getCampos().length];
                    for (int i=0; i<serviceRelatorio.getCampos().length && comparativo.getDadosPreco() != null; i++) {
						o[i] = comparativo.getDadosPreco().get( serviceRelatorio.getCampos()[i] );
					}
					modelo.addLine( o );
        		}
        		// Se houver um template, cria o visualizador de impressão
        		if(!Funcoes.textoVazio(serviceRelatorio.getModeloRelatorio())) {
        			Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
        			gerador.setPai(panelCentro);
        			gerador.setPreVisualizar(true);
        			gerador.setZoomPreVisualizar(0.5f);
        			// Closing the preview clears the central panel and makes printing available
        			// again.
        			gerador.setAcaoFechar( new Runnable() {
        				public void run() {
        					panelCentro.removeAll();
        					panelCentro.repaint();
        					habilitaBotaoImprimir(true);
        				} 
        			});
        			// Template variables carry the filter values, each under its filter key.
        			Map<String, Object> var = new HashMap<String, Object>();
        			StringBuilder buf = new StringBuilder();
        			
        			if ( serviceRelatorio.getFiltroOrdem() != null ) {
                        var.put("filtroOrdem",getFiltroCombo("filtroOrdem"));
            		}
                    buf.delete(0, buf.length());
                    // Selected codes are joined with ", ", so {"10","12"} becomes "10, 12". A null
                    // selection leaves its key out of the map.
                    if ( serviceRelatorio.getFiltroExames() != null ) {
                    	for (int i=0; i<serviceRelatorio.getFiltroExames().length; i++) {
                    		buf.append( serviceRelatorio.getFiltroExames()[i] );
    						if ( i < (serviceRelatorio.getFiltroExames().length-1)) buf.append(", ");
						}
                        var.put("filtroExame",buf.toString());
            		}
                    buf.delete(0, buf.length());
                    if ( serviceRelatorio.getFiltroLabExterno() != null ) {
                    	for (int i=0; i<serviceRelatorio.getFiltroLabExterno().length; i++) {
                    		buf.append( serviceRelatorio.getFiltroLabExterno()[i] );
    						if ( i < (serviceRelatorio.getFiltroLabExterno().length-1)) buf.append(", ");
						}
                        var.put("filtroLabExterno",buf.toString());
            		}
                    buf.delete(0, buf.length());
                    if ( serviceRelatorio.getFiltroSetor() != null ) {
                    	for (int i=0; i<serviceRelatorio.getFiltroSetor().length; i++) {
                    		buf.append( serviceRelatorio.getFiltroSetor()[i] );
    						if ( i < (serviceRelatorio.getFiltroSetor().length-1)) buf.append(", ");
						}
                        var.put("filtroSetor",buf.toString());
            		}

        			gerador.executar(serviceRelatorio.getModeloRelatorio(), modelo, var);
        			panelCentro.revalidate();
        		}
        	} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
				habilitaBotaoImprimir(true);
        	}
        	
        } catch (SQLException e) {
            // A database error shows the message and stack trace, and the print button is enabled
            // again.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            habilitaBotaoImprimir(true);
            return;
        }

    }
    
    /**
     * The access code is kept as a string and parsed to a long on each call.
     */
    public static long getModuloAcesso(){
        return Long.parseLong("0860100700");
    }
    
    public static long getModuloConfigurar(){
        return Long.parseLong("0860100701");
    }	
	
}
