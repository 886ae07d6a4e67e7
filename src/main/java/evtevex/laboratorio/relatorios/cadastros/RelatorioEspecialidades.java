/*
 * Builds a listing from the especialidades table for the default filial, joined with its branch,
 * city and neighbourhood columns. The constructor sets up the form with an order combo and
 * configurator fields. Pressing print runs the query and copies each row into a grid model, in the
 * order of the field list. It then loads the layout XML stored under this report's access code and
 * hands both to a generator, which previews them in the central panel. When no preview is shown,
 * the print button is re-enabled right away; otherwise it is re-enabled when the preview closes.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioEspecialidades extends FrmRelPadrao implements ImprimirRelatorioListener{

	/**
	 * Index 1 selects ordering by description; any other selection orders by code.
	 */
	private final String [] ordem 			= {"Código","Descrição"};

    /**
     * Parsing drops the leading zero, giving 811500101, one above the access code returned by
     * getModuloAcesso.
     */
    private final long ACESSO_CONFIGURAR    = Long.parseLong("0811500101");

    private final String FILTRO_ORDEM		= "ordemRelatorio";

    /**
     * Each name must match a column alias in the query, since rows are read by name, and this
     * order fixes the grid's column order.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
	        Constantes.CAMPOS_FILIAL,
	        new String[]{
	                "codigoEspecialidade",
	                "descricaoEspecialidade"
	        }
    );

    public RelatorioEspecialidades() {
		setName("RelatorioEspecialidades");
		montaBarraDescricao("Relatório de especialidades","Listagem das especialidades cadastrados","relatorios/rel_especialidades.jpg");
		adicionaRelatorioListener(this);
	    // Default index 0 means rows are ordered by code until the user changes the combo.
	    adicionaFiltroCombo(FILTRO_ORDEM,    "Ordem:",        ordem,    0);
	    
	    setModuloConfigurar(ACESSO_CONFIGURAR);
	    // The same code, 811500100, is used later as rel_codigo to fetch the report layout.
	    setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
	}
    
    @Override
    public void imprimirPressionado() {
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
        	Statement st = Conexao.getStatement();
        	StringBuilder buf = new StringBuilder("select a.esp_codigo as codigoEspecialidade, a.esp_descricao as descricaoEspecialidade, ");
                 buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, ");
                 buf.append("filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
                 buf.append("filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
                 buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
             buf.append("from especialidades a ");
             buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
             buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
             buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
             // Only rows of the default filial are listed.
             buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
             buf.append(" order by ");
             // The combo text is compared with "Descrição"; an unmatched value falls back to
             // ordering by code.
             if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])){
                 buf.append("a.esp_descricao");
             }else{
                 buf.append("a.esp_codigo");
             }
        	ResultSet rs = Conexao.executeQuery(st, buf.toString());
        	if (rs.next()){
        		ModeloGridTable modelo = new ModeloGridTable(campos);
        		// A do-while is needed because the first rs.next() above already moved onto the
        		// first row.
        		do{
                    Object [] o = new Object[campos.length];
        			
        			for (int i=0; i<campos.length;i++)
        				o[i] = rs.getObject(campos[i]);
        				
        			modelo.addLine(o);
        		}while(rs.next());

        		buf.delete(0, buf.length());
    			// Reusing the statement closes the data result set under JDBC rules, which is fine
    			// because every row was already copied into the model.
    			buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
    			rs = Conexao.executeQuery(st,buf.toString());
    			if (rs.next()){
    				Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
    				gerador.setPai(panelCentro);
    				gerador.setPreVisualizar(true);
    				gerador.setZoomPreVisualizar(0.5f);
    				// Closing the preview clears the panel and re-enables printing, since that
    				// path never re-enabled it.
    				gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
					    	panelCentro.repaint();
							habilitaBotaoImprimir(true);		
						}
					});
    				Map<String, Object> var = new HashMap<>();
    				// The chosen order text is passed to the layout as a variable under the same
    				// key as the filter.
    				var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
    				gerador.executar(rs.getString("rel_xml"), modelo,var);
    				panelCentro.revalidate();
    			} else {
    				habilitaBotaoImprimir(true);
    			}
        	}else{
                Funcoes.mensagem(this,"Não há dados para imprimir.",Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
        	}
        	// Closes whichever result set is current: the data one if it was empty, otherwise the
        	// layout one.
        	rs.close();
            Conexao.fecharStatement(st);        	        	
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}
    	setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Static so the constructor and the layout lookup share one code without needing an instance.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811500100");
    }

}
