/*
 * Builds a Swing report screen that lists exams set up for integration with health insurers. The
 * constructor registers the insurer, exam, model and method filters, an order combo and a "not
 * configured only" check box. When print is pressed, imprimirPressionado checks for an insurer
 * selection and a layout, reads every filter and calls imprimirRelatorio. imprimirRelatorio asks
 * the service for a grid model and hands it, with the layout and the joined filter texts, to
 * Gerador for a preview inside panelCentro. Each path that ends the run re-enables the print
 * button, either directly or through the two Runnable callbacks.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.service.relatorio.RelatorioExamesOperadoraSaudeService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RelatorioExamesOperadoraSaude extends FrmRelPadrao implements ImprimirRelatorioListener{
	
	/**
	 * These filter keys register the filters and later read their selections; FILTRO_OPERADORA and
	 * FILTRO_EXAME also name the parameters passed to the report layout.
	 */
	private final String FILTRO_OPERADORA = "filtroOperadora";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_MODELO = "filtroModelo";
	private final String FILTRO_METODO = "filtroMetodo";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_SOMENTE_NAO_CONFIGURADOS = "filtroSomenteNaoConfigurados";
	/**
	 * getOperadorasSaude compares protocol descriptions to these two texts, ignoring case, and
	 * leaves matching protocols out of the insurer filter.
	 */
	private final String MK_SAUDE = "MK Saúde";
	private final String DATA_HEALTH = "Data Health";


	/**
	 * Order options for the combo, with index 0 ("Código") preselected; the chosen text goes to
	 * the service unchanged.
	 */
	private final String[] ordem = {"Código", "Descrição", "Material", "Modelo"};

	/**
	 * Long.parseLong drops the leading zero, so the configure module code is 811901143.
	 */
	private final long ACESSO_CONFIGURAR = Long.parseLong("0811901143");
	private Map<String, String> listaExamesOperadora = new LinkedHashMap<String, String>();
	private final String VTRP  = "integracaovtrp";
	private final String IBITINGA  = "integracaoibitinga";
	private final String UPY  = "integracaoupy";
	/**
	 * Mirrors the check box through its ChangeListener and is read when printing.
	 */
	boolean isCheckSomenteNaoConfigurados = false;
	

	/**
	 * Field names offered to the layout configurator: the branch fields from
	 * Constantes.CAMPOS_FILIAL, followed by the report's own columns.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{
		   "codigoExame",
		   "descricaoExame",
		   "codigoMaterialColeta",
		   "descricaoMaterialColeta",
		   "abreviaturaMaterialColeta",
		   "modeloCodigo",
		   "modeloDescricao",
		   "metodoCódigo",
		   "materialColetaPadraoExame",
		   "modeloPadraoExameMatColeta",
		   "metodoPadraoExameMatColeta",
		   "metodoDescricao",
		   "descricaoAbreviadaOperadora",
		   "descricaoOperadoraSaude",
		   "codigoAgrupado"  
           }
			);
	
	private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<String, String>();
	private static String LIGACOES = "";
	/**
	 * Static, so every instance of this screen shares it; imprimirPressionado replaces it with a
	 * new map before each report.
	 */
	private static HashMap<String, String> camposUtilizados = new HashMap<String, String>();

    RelatorioExamesOperadoraSaudeService operadoraService = new RelatorioExamesOperadoraSaudeService();;
	public RelatorioExamesOperadoraSaude() {
        setName("RelatorioExamesOperadoraSaude");
		montaBarraDescricao("Relatório de exames por Operadora de Saúde", "Listagem dos exames configurados para integração com Operadora de Saúde", "rel_exames_operadora.jpg");
        adicionaRelatorioListener(this);
              
        // The insurer filter is a fixed list of enum descriptions shown in a single "Descrição"
        // column.
        ArrayList<String> operadorasSaude = getOperadorasSaude();
        adicionaItemFiltro(FILTRO_OPERADORA, "Operadora", operadorasSaude.toArray(new String[0]), new String[]{"Descrição"});
        // Exam, model and method lookups are limited to the default branch by concatenating
        // Variaveis.filialPadrao into the condition; each shows a code column of width 70 and a
        // description column of width 0.
        adicionaItemFiltro(FILTRO_EXAME ,"Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_MODELO, "Modelo", "layout", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"lay_codigo", "lay_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_METODO ,"Método", "metodologia", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"met_codigo", "met_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaFiltroCombo(FILTRO_ORDEM,"Ordem:", ordem, 0);
        JCheckBox checkSomenteNaoConfigurados = adicionaRetornaFiltroCheck(FILTRO_SOMENTE_NAO_CONFIGURADOS,"Somente não configurados", false);
        // Fires on every state change, so the flag always matches the box after each toggle.
        checkSomenteNaoConfigurados.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				if (checkSomenteNaoConfigurados.isSelected()) {
					isCheckSomenteNaoConfigurados = true;
				}else {
					isCheckSomenteNaoConfigurados = false;
				}
				
			}
		});
        
        // Configure access uses ACESSO_CONFIGURAR; normal access uses getModuloAcesso, which is
        // also the key used to look up the report layout.
        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);

	}
	
	   // Lista as operadoras disponíveis, exceto MK Saúde e Data Health
	   public ArrayList<String> getOperadorasSaude() {
	        ArrayList<String> operadoras = new ArrayList<>();

	        // Walks the protocol enum in declaration order, so the filter lists insurers in that
	        // order.
	        for (FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo : FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.values()) {
	            if(!protocolo.getDescricao().equalsIgnoreCase(MK_SAUDE) && !protocolo.getDescricao().equalsIgnoreCase(DATA_HEALTH)) {
	            	operadoras.add(protocolo.getDescricao());
	            }
            
	        }

	        return operadoras;
	    }

	/**
	 * Returns 811901142; used both as the access module and as the layout lookup key.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0811901142");
	}
	
	
    @Override
    public void imprimirPressionado() {
        try {
        	
            // validaFiltroOperadora returns true when nothing is selected, so this first branch is
            // the error case.
            if (validaFiltroOperadora()) {
	            Funcoes.mensagem(this , "Uma Operadora de Saúde deve ser selecionada", Funcoes.MENSAGEM_AVISO);
	            habilitaBotaoImprimir(true);
	            
            }else if (Funcoes.textoVazio(operadoraService.retornaLayoutRelatorio(getModuloAcesso()))) {
            	Funcoes.mensagem(this, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }else  {

        		camposUtilizados = new HashMap<String, String>();

            	String[] operadoras = getSelecionadosFiltroArray(FILTRO_OPERADORA);
            	// Column 0 holds the code, so exams, models and methods are passed as codes.
            	String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            	String[] modelos = getSelecionadosFiltro(FILTRO_MODELO, 0);
            	String[] metodos = getSelecionadosFiltro(FILTRO_METODO, 0);
            	String odemRel = (String) getFiltroCombo(FILTRO_ORDEM);
            	
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The first callback runs when the Gerador preview is closed and clears the panel;
                // the second runs only when the service returns no data.
                imprimirRelatorio(this, panelCentro,operadoras, exames, metodos, modelos, isCheckSomenteNaoConfigurados, odemRel, new Runnable() {
                    @Override
                    public void run() {
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    }
                },  new Runnable() {
                    @Override
                    public void run() {
                        habilitaBotaoImprimir(true);
                    }
                });
                
            }

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Runs after the success, warning and caught-exception paths, so the wait cursor set
        // before printing is always cleared.
        setCursor(Cursor.getDefaultCursor());

    }

    private void imprimirRelatorio(RelatorioExamesOperadoraSaude pai, JPanel panel, String[] operadoras, String[] exames,String[] metodos, String[] modelos, boolean isCheckSomenteNaoConfigurados, String odemRel,
            Runnable acaoFechar, Runnable acaoFimRelatorio) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
           
        // A null model means no rows matched; the method then warns, runs acaoFimRelatorio, closes
        // the statements and returns early.
        ModeloGridTable modelo = operadoraService.retornaSqlRelatorio(operadoras, exames, metodos, modelos, isCheckSomenteNaoConfigurados, odemRel);
        
        if (modelo == null){
            Funcoes.mensagem(pai, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
            if (acaoFimRelatorio != null) {
                acaoFimRelatorio.run();
            }
            Conexao.fecharStatement(st, st2);
            return;
        }

        String layout = operadoraService.retornaLayoutRelatorio(getModuloAcesso());
        if (!Funcoes.textoVazio(layout)) {
            // The printer comes from the local parameter "impressoraRelatorio"; output is
            // previewed at 50% zoom inside the given panel instead of printing directly.
            Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
            gerador.setPai(panel);
            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(0.5f);
            

            if (acaoFechar != null) {
                gerador.setAcaoFechar(acaoFechar);
            }
            

            Map<String, Object> parametros = new HashMap<>();
            buf.delete(0, buf.length());
            // Joins the selections with ", "; for example {"A", "B"} becomes "A, B", and a null
            // array gives an empty string.
            if (operadoras != null) {
                for (int i = 0; i < operadoras.length; i++) {
                    buf.append(operadoras[i]);
                    if (i < operadoras.length -1) buf.append(", "); 
                }
            }
            // Only the insurer and exam selections are sent to the layout as parameters; methods
            // and models affect just the service query.
            parametros.put(FILTRO_OPERADORA, buf.toString());

            
            buf.delete(0, buf.length());
            if (exames != null) {
                for (int i = 0; i < exames.length; i++) {
                    buf.append(exames[i]);
                    if (i < exames.length -1) buf.append(", "); 
                }
            }
            parametros.put(FILTRO_EXAME, buf.toString());
     
         
            gerador.executar(layout, modelo, parametros);
            panel.revalidate();
        } else {
            // Reached only if the layout comes back empty between the earlier check and this one.
            Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
        }
        
        // Closes the statements on the normal and empty-layout paths; the early return above
        // closes them itself.
        Conexao.fecharStatement(st, st2);
    }
    
    
    /**
     * Treats both a null result and an empty array as no insurer selected.
     */
    private boolean validaFiltroOperadora() {
    	return (getSelecionadosFiltroArray(FILTRO_OPERADORA) == null || getSelecionadosFiltroArray(FILTRO_OPERADORA).length == 0);
    }
    

    
	
}
