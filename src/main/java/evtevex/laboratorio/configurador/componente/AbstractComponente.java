/*
 * Base Swing component for a page-layout editor that stores a component's geometry, name, default
 * and result values, the names it links to, and import-field entries keyed by exam version. All
 * geometry setters go through setDimensoes, which enforces a minimum size, clamps the bounds to
 * the page area given by local, and repaints. Renaming and removal walk every component of the
 * shared Pagina to rewrite or drop links and origins that use this name. getAtributos writes the
 * state as a tagged string, and setAtributos or copiarAtributosDe(String) read it back, rebuilding
 * the import-field map and choosing the active entry.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.laboratorio.configurador.propriedade.EditorCampoImportacao;
import evtevex.laboratorio.configurador.propriedade.EditorFixo;
import evtevex.laboratorio.configurador.propriedade.EditorInt;
import evtevex.laboratorio.configurador.propriedade.EditorNomeComponente;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.configurador.selecao.Selecao;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Subclasses override the alignment, editing and component-type hooks, which do nothing or return
 * defaults here, and can call setAtualizar and setRelacionavelComCampoDeImportacao to change
 * behaviour shared with this class.
 */
public abstract class AbstractComponente extends JComponent implements Componente
{
	/**
	 * Index of the page area that holds this component, passed straight to pag.retanguloArea; -1
	 * turns off clamping in validarRec.
	 */
	protected int local;
	protected Pagina pag;
	/**
	 * Starts at 1; the setter ignores null and setAtributos falls back to 1 for non-numeric text.
	 */
	protected Integer contadorPagina = 1;
	protected Selecao sel;
	protected boolean resultadoAnterior;
	protected boolean imprimir;
	/**
	 * Names of other components linked to this one; getLigacoes hands out a copy, so callers must
	 * write changes back through setLigacoes.
	 */
	protected ArrayList<String> ligacoes = new ArrayList<String>();
	/**
	 * Read through limpaCdata on every get, because setAtributos stores the raw tag text without
	 * stripping CDATA.
	 */
	protected String valorPadrao, valorResultado;
	protected boolean removerVazio, salvoValor;
	protected String campoInterfaceamento = "";
	/**
	 * When false, atualizar skips revalidate and repaint; only subclasses can change it, through
	 * setAtualizar.
	 */
	private boolean atualizar;
    
	/**
	 * The import-field entry in use; it starts as an entry with no protocol and empty text, and
	 * getAtributos or setAtributos may replace it with an entry from the map.
	 */
	private ProtocoloCampoImportacao campoImportacao;
    
	// cada chave desse map representa a versao do exame
	protected Map<String, ProtocoloCampoImportacao> mapCampoImportacao = new HashMap<String, ProtocoloCampoImportacao>();
    
	/**
	 * Only when true, and the page has a protocol, is the "campo importação" property offered in
	 * getPropriedades.
	 */
	private boolean relacionavelComCampoDeImportacao;
	
	/**
	 * When the stored attributes lack this tag, setAtributos takes it from the local parameter
	 * simularAumentoFonteImpressao.
	 */
	private boolean simularAumentoDeFonte;
	
	protected boolean colorirReferencia;
	protected boolean corDeReferencia;
	private String expressaoDeCor;
	private String coresValorReferencia;

	public AbstractComponente()
	{
        // A null layout means any children are placed only by their own bounds.
        setLayout(null);
        setForeground(Color.black);
        setBackground(Color.white);
        local = -1;
        resultadoAnterior = false;
        imprimir = true;
        valorPadrao = "";
        valorResultado = "";
        removerVazio = false;
        salvoValor = false;
        atualizar = true;
        
        // An empty entry rather than null lets getAtributos and setCampoImportacao read its fields
        // from the first call.
        campoImportacao = new ProtocoloCampoImportacao(null, "");
        relacionavelComCampoDeImportacao = false;
	}

	public Componente getDono()
	{
		return this;
	}

	public int getLocal()
	{
		return local;
	}

	public void setLocal(int local)
	{
		this.local = local;
	}

	public String getValorPadrao()
	{
		return limpaCdata(valorPadrao);
	}

	public void setValorPadrao(String valor)
	{
		valorPadrao = limpaCdata(valor);
	}
	
	/**
	 * A null value is ignored, so the previous result stays.
	 */
	public void setValorResultado(String valor)
	{
		if(valor != null)
			valorResultado = limpaCdata(valor);
	}
	
	public String getValorResultado()
	{
		return limpaCdata(valorResultado);
	}

	public void setSalvoValor(boolean salvo)
	{
		salvoValor = salvo;
	}
	
	public boolean getSalvoValor()
	{
		return salvoValor;
	}
	
	/**
	 * Applies the page's default font when one is set, so a component placed on a page takes that
	 * font unless it is changed afterwards.
	 */
	public void setPagina(Pagina pag)
	{
		this.pag = pag;
		if(pag != null && pag.getFontePadrao() != null)
			setFonte(pag.getFontePadrao());
	}

	public void setContadorPagina(Integer contador)
	{
		if(contador != null)
			contadorPagina = contador;
	}

	public Integer getContadorPagina()
	{
		return contadorPagina;
	}

	public Rectangle getDimensoes()
	{
		return getBounds();
	}

	public void setDimensoes(Rectangle dim)
	{
		setDimensoes(dim.x, dim.y, dim.width, dim.height);
	}

	/**
	 * Width and height are first raised to at least 3, then clamped to the area; e.g. (10, 10, 1,
	 * 50) becomes width 3 before validarRec runs.
	 */
	public void setDimensoes(int esquerda, int topo, int largura, int altura)
	{
        largura = Math.max(largura, 3);
        altura = Math.max(altura, 3);
        setBounds(validarRec(esquerda, topo, largura, altura));
        atualizar();
	}

	public Dimension getTamanho()
	{
		return getSize();
	}

	public void setTamanho(Dimension tamanho)
	{
		setSize(tamanho);
		atualizar();
	}

	/**
	 * Returns x relative to the page's left margin; e.g. page x 20, margin 30 and component x 70
	 * give 20; setEsquerda applies the inverse.
	 */
	public int getEsquerda()
	{
		if(pag != null )
			return getX() - pag.getMargem(0) - pag.getDimensoes().x;
		else
			return getX();
	}

	public void setEsquerda(int esquerda)
	{
		if(pag != null )
			setDimensoes(pag.getDimensoes().x + pag.getMargem(0) + esquerda, getY(), getWidth(), getHeight());
		else
			setDimensoes(esquerda, getY(), getWidth(), getHeight());
	}

	/**
	 * Returns y relative to the top of an area: the body area when the configuration type is 0,
	 * otherwise an area chosen by local, with the footer as fallback; with no page, the raw y is
	 * returned.
	 */
	public int getTopo()
	{
		if(pag != null)
		{
			if(pag.getTipoConfiguracao() == 0)
				return getY() - pag.retanguloArea(Pagina.CORPO).y;
			else
			{
				if(local == 2)
					return getY() - pag.retanguloArea(Pagina.CABECALHO).y;
				else
				{
					if ( pag.exibeSumario() && (local == 4) )
						return getY() - pag.retanguloArea(Pagina.SUMARIO).y;
					if( pag.isExibirRodapeExame() && (local == 5) ){
						return getY() - pag.retanguloArea(Pagina.RODAPE_EXAME).y;
					}
					
                    return getY() - pag.retanguloArea(Pagina.RODAPE).y;
				}
			}
		}
		
        return getY();
	}
	
	public void setTopo(int topo)
	{
		// Stays 0 without a page, so topo is used as an absolute y; this branch mirrors getTopo so
		// that getTopo followed by setTopo gives back the same position, e.g. area y 100 and topo
		// 15 give y 115.
		int tmp = 0;
		if(pag != null)
		{
			if(pag.getTipoConfiguracao() == 0)
				tmp = pag.retanguloArea(Pagina.CORPO).y;
			else
				if(local == 2)
					tmp = pag.retanguloArea(Pagina.CABECALHO).y;
				else if ( pag.exibeSumario() && (local == 4) )
					tmp = pag.retanguloArea(Pagina.SUMARIO).y;
				else if( pag.isExibirRodapeExame() && (local == 5) )
					tmp = pag.retanguloArea(Pagina.RODAPE_EXAME).y;
				else
					tmp = pag.retanguloArea(Pagina.RODAPE).y;
		}
        
		setDimensoes(getX(), tmp + topo, getWidth(), getHeight());
	}

	public boolean getImprimir()
	{
		return imprimir;
	}

	public void setImprimir(boolean imprimir)
	{
		this.imprimir = imprimir;
	}

	public int getLargura()
	{
		return getWidth();
	}

	public void setLargura(int largura)
	{
        setDimensoes(getX(), getY(), largura, getHeight());
	}

	public int getAltura()
	{
		return getHeight();
	}

	public void setAltura(int altura)
	{
		setDimensoes(getX(), getY(), getWidth(), altura);
	}

	/**
	 * Expects a non-null name, as it is trimmed first; the comparison ignores case, so a change of
	 * case alone changes nothing.
	 */
	public void setNome(String nome)
	{
        nome = nome.trim();

        if(getNome() == null || !getNome().equalsIgnoreCase(nome))
        {
            // Empty, reserved and duplicate names only show a dialog and keep the old name.
            if(nome.length() == 0)
                JOptionPane.showMessageDialog(getTopLevelAncestor(), "A propriedade nome não pode ser vazia");
            else if(nome.equalsIgnoreCase("dataResultado"))
                JOptionPane.showMessageDialog(getTopLevelAncestor(), "O nome \"" + nome + "\" é reservado e não pode ser atribuído", "Nome reservado", JOptionPane.ERROR_MESSAGE);
            else if(pag != null && pag.contemComponenteComNome(nome))
                JOptionPane.showMessageDialog(getTopLevelAncestor(), "O nome \"" + nome + "\" já foi atribuído a outro componente do exame", "Nome já existente", JOptionPane.ERROR_MESSAGE);
            else
            {
                // The old name is kept so links and origins in other components can be rewritten;
                // a first-time name has nothing to propagate.
                String temp = getNome();
                setName(nome);
                if(temp != null)
                    atualizarNomes(temp, nome);
                atualizar();
            }
        }
	}

	public String getNome()
	{
		return getName();
	}

	public String getComponente()
	{
		return getNomeBase();
	}

	public void setComponente(String tipo)
	{
	}

	public void atualizar()
	{
		if(atualizar)
		{
			revalidate();
			repaint();
		}
	}


	public void setSelecao(Selecao sel)
	{
		this.sel = sel;
	}

	public void setEditando(boolean b)
	{
	}

	public boolean editando()
	{
		return false;
	}

	public boolean editavel()
	{
		return false;
	}

	public Font getFonte()
	{
		return getFont();
	}

	public void setFonte(Font fonte)
	{
		setFont(fonte);
	}

	public Color getCorDaFonte()
	{
		return getForeground();
	}

	public void setCorDaFonte(Color cor)
	{
		setForeground(cor);
	}

	public boolean getResultadoAnterior()
	{
		return resultadoAnterior;
	}

	/**
	 * Turning the flag off unlinks dependants: result-history components and type-0 charts whose
	 * origin is this name lose that origin, and an editor subclass drops its result tag.
	 */
	public void setResultadoAnterior(boolean resultado)
	{
		resultadoAnterior = resultado;
		if(!resultado && pag != null && getNome() != null)
			for(Componente comp : pag.getComponentes())
			{
				if(comp instanceof ResultadoAnterior && ((ResultadoAnterior)comp).getOrigem().equalsIgnoreCase(getNome()))
					((ResultadoAnterior)comp).setOrigem(null);
				else if(comp instanceof Grafico && ((Grafico)comp).getOrigem().equalsIgnoreCase(getNome()) && ((Grafico)comp).getTipoGrafico() == 0)
					((Grafico)comp).setOrigem(null);
			}
		if(!resultadoAnterior && this instanceof ComponenteEditor)
			((ComponenteEditor)this).setTagResultado(null);
	}

	/**
	 * In interfacing mode only the fixed "componente" entry is listed, so geometry and name can't
	 * be edited there.
	 */
	public List<Propriedade> getPropriedades()
	{
		ArrayList<Propriedade> list = new ArrayList<Propriedade>();
		list.add(new Propriedade("componente", EditorFixo.class));
		
		if(!modoInterfaceamento()) {
			list.add(new Propriedade("esquerda", EditorInt.class));
			list.add(new Propriedade("topo", EditorInt.class));
			list.add(new Propriedade("largura", EditorInt.class));
			list.add(new Propriedade("altura", EditorInt.class));
			list.add(new Propriedade("nome", EditorNomeComponente.class));

			if ((pag != null) && (pag.getProtocolo() != null) && (this.relacionavelComCampoDeImportacao)) {
				list.add(new Propriedade("campo importação", EditorCampoImportacao.class));
			}
		}
		return list;
	}

	/**
	 * Must run before the component leaves the page, so that no other component keeps this name as
	 * a link or origin.
	 */
	public void prepararRemocao()
	{
		if(pag != null && getNome() != null)
		{
			for(Componente comp : pag.getComponentes())
			{
				List<String> lig = comp.getLigacoes();
				for(String nome : lig)
					if(getNome().equalsIgnoreCase(nome))
					{
						// Only the first case-insensitive match is removed; the break right after
						// remove stops the for-each loop from moving on over a changed list.
						lig.remove(nome);
						break;
					}
				// The list is written back because getLigacoes returns a copy in this class.
				comp.setLigacoes(lig);
				if(comp instanceof ResultadoAnterior && ((ResultadoAnterior)comp).getOrigem().equalsIgnoreCase(getNome()))
					((ResultadoAnterior)comp).setOrigem(null);
				else if(comp instanceof Grafico && ((Grafico)comp).getOrigem().equalsIgnoreCase(getNome()))
					((Grafico)comp).setOrigem(null);
			}
		}
	}

	/**
	 * Each link equal to the old name is moved to the end of the list under the new name;
	 * expressions get their identifiers renamed, and each origin that matches is replaced.
	 */
	private void atualizarNomes(String antigo, String novo)
	{
		if(pag != null && antigo != null && novo != null)
			for(Componente comp : pag.getComponentes())
			{
				List<String> lig = comp.getLigacoes();
				for(String nome : lig)
					if(nome.equalsIgnoreCase(antigo))
					{
						lig.remove(nome);
						lig.add(novo);
						break;
					}
				comp.setLigacoes(lig);
				if(comp instanceof Expressao)
					((Expressao)comp).trocarIdent(antigo, novo);
				else if(comp instanceof ResultadoAnterior && ((ResultadoAnterior)comp).getOrigem().equalsIgnoreCase(antigo))
					((ResultadoAnterior)comp).setOrigem(novo);
				else if(comp instanceof ReguaReferencial && ((ReguaReferencial)comp).getOrigem().equalsIgnoreCase(antigo))
					((ReguaReferencial)comp).setOrigem(novo);
				else if(comp instanceof Grafico && ((Grafico)comp).getOrigem().equalsIgnoreCase(antigo))
					((Grafico)comp).setOrigem(novo);
			}
	}

	/**
	 * Pulls the left and top up to the area's edges and trims width and height to the area's right
	 * and bottom; e.g. area (0, 100, 500, 200) with (-10, 90, 600, 50) gives (0, 100, 500, 50).
	 * Without a page or with local -1 the rectangle passes through unchanged.
	 */
	private Rectangle validarRec(int esq, int top, int larg, int altu)
	{
		int x = esq, y = top, w = larg, h = altu;
		if(pag != null && local != -1)
		{
			Rectangle area = pag.retanguloArea(local);
			x = esq < area.x ? area.x : esq;
			y = top < area.y ? area.y : top;
			w = (x + larg) > (area.x + area.width) ? (area.x + area.width) - x : larg;
			h = (y + altu) > (area.y + area.height) ? (area.y + area.height) - y : altu;
		}
		return new Rectangle(x, y, w, h);
	}

	public String getAtributos()
	{
        Map<String, CamposImportacao> campos = null;
        if (pag != null)
        {
            campos = pag.getMapsCampoImportacao();
        }

        // Works on a copy, so versions the page no longer knows are left out of the output but
        // stay in mapCampoImportacao; e.g. map versions A and B with only A on the page write just
        // A.
        Map<String, ProtocoloCampoImportacao> mapCampoImportacaoAux = new HashMap<String, ProtocoloCampoImportacao>();
        mapCampoImportacaoAux.putAll(mapCampoImportacao);

        if (campos != null)
        {
            ArrayList<String> versoesExcluir = new ArrayList<String>();
            for (String c : mapCampoImportacaoAux.keySet())
            {
                if (!campos.containsKey(c))
                {
                    versoesExcluir.add(c);
                }
            }

            for (String versao : versoesExcluir)
            {
                mapCampoImportacaoAux.remove(versao);
            }
        }
        
		StringBuilder bui = new StringBuilder();

		bui.append(StringUtil.getTag("local", String.valueOf(getLocal())));
		bui.append(StringUtil.getTag("altura", String.valueOf(getAltura())));
		bui.append(StringUtil.getTag("esquerda", String.valueOf(getEsquerda())));
		bui.append(StringUtil.getTag("largura", String.valueOf(getLargura())));
		bui.append(StringUtil.getTag("topo", String.valueOf(getTopo())));
		bui.append(StringUtil.getTag("nome", getNome()));
		bui.append(StringUtil.getTag("resultadoAnterior", String.valueOf(getResultadoAnterior())));
		bui.append(StringUtil.getTag("imprimir", String.valueOf(getImprimir())));
		bui.append(StringUtil.getTag("ligacoes", StringUtil.getTag("lig", ligacoes)));
		// The default value is wrapped in CDATA here, and getters strip it again through
		// limpaCdata.
		bui.append(StringUtil.getTag("valorPadrao", "<![CDATA[" + getValorPadrao() + "]]>"));
		bui.append(StringUtil.getTag("alinhamentoHorizontal", String.valueOf(getAlinhamentoHorizontal())));
		bui.append(StringUtil.getTag("alinhamentoVertical", String.valueOf(getAlinhamentoVertical())));
		bui.append(StringUtil.getTag("salvoValor", String.valueOf(getSalvoValor())));
		bui.append(StringUtil.getTag("removerVazio", String.valueOf(getRemoverVazio())));
		bui.append(StringUtil.getTag("valorResultado", "<![CDATA[ " + String.valueOf(getValorResultado() + " ]]>")));
		bui.append(StringUtil.getTag("contadorPagina", String.valueOf(getContadorPagina())));
		bui.append(StringUtil.getTag("campoInterfaceamento", campoInterfaceamento));
		bui.append(StringUtil.getTag("simularAumentoDeFonte", String.valueOf(getSimularAumentoDeFonte())));
		bui.append(StringUtil.getTag("colorirReferencia", String.valueOf(getColorirReferencia())));
		bui.append(StringUtil.getTag("corDeReferencia", String.valueOf(getCorDeReferencia())));
		bui.append(StringUtil.getTag("expressaoDeCor", String.valueOf(getExpressaoDeCor())));

		StringBuilder tmp = new StringBuilder();
		
        // The protocol tag is written once, taken from the current entry when it is not empty.
        if ((this.campoImportacao != null) && (!campoImportacao.vazio())) {
        	tmp.append(StringUtil.getTag("protocolo", campoImportacao.protocolo.toString()));
        }
		
        // With no versioned entries, a single campo tag holds the current entry's text, or
        // nothing.
        if ((mapCampoImportacaoAux.isEmpty()) && (this.campoImportacao != null)) {
        	tmp.append(StringUtil.getTag("campo", ((this.campoImportacao != null) && !this.campoImportacao.vazio()) ? this.campoImportacao.campoImportacao : ""));
        }
        
		// Iteration follows HashMap order, so the order of the campo tags is unspecified. If the
		// current entry is empty, the first entry seen becomes current and supplies the protocol
		// tag, so this getter can change state.
		for (String key : mapCampoImportacaoAux.keySet()){
			ProtocoloCampoImportacao campo = mapCampoImportacaoAux.get(key);			
			if ((this.campoImportacao == null) || (this.campoImportacao.vazio())) 
			{
				tmp.append(StringUtil.getTag("protocolo", campo.protocolo.toString()));	
				this.campoImportacao = campo;
			}
			
			// The entry whose version matches the current entry writes the current entry's text;
			// the others write their own.
			if ((this.campoImportacao != null) && (!this.campoImportacao.vazio()) && (campo.versao.equalsIgnoreCase(this.campoImportacao.versao)))
			{
		        tmp.append(StringUtil.getTag("campo", (campo.vazio()) ? "" : this.campoImportacao.campoImportacao));
			}
			else
			{
			    tmp.append(StringUtil.getTag("campo", (campo.vazio()) ? "" : campo.campoImportacao));	
			}
		}
        
        // An empty block is written as an empty campoImportacao tag.
        bui.append(StringUtil.getTag("campoImportacao", (Funcoes.textoVazio(tmp.toString()) ? "" : tmp.toString())));
        
		return bui.toString();
	}

	public void setAtributos(String atr)
	{
		// local is set first because the geometry setters below clamp through validarRec, which
		// reads it. The name goes in through setName, skipping the checks and the link updates
		// done in setNome.
		local = StringUtil.getInt(atr, "local");
		setName(StringUtil.getValor(atr, "nome"));
		setAltura(StringUtil.getInt(atr, "altura"));
		setEsquerda(StringUtil.getInt(atr, "esquerda"));
		setLargura(StringUtil.getInt(atr, "largura"));
		setTopo(StringUtil.getInt(atr, "topo"));
		resultadoAnterior = StringUtil.getBoolean(atr, "resultadoAnterior");
		imprimir = StringUtil.getBoolean(atr, "imprimir");
		setLigacoes(StringUtil.getListValores(StringUtil.getValor(atr, "ligacoes"), "lig"));
		valorPadrao = StringUtil.getValor(atr, "valorPadrao");
		setAlinhamentoHorizontal(StringUtil.getInt(atr, "alinhamentoHorizontal"));
		setAlinhamentoVertical(StringUtil.getInt(atr, "alinhamentoVertical"));
		salvoValor = StringUtil.getBoolean(atr, "salvoValor");
		removerVazio = StringUtil.getBoolean(atr, "removerVazio");

		if ( !Funcoes.textoVazio(StringUtil.getValor(atr, "simularAumentoDeFonte")) )
			simularAumentoDeFonte = StringUtil.getBoolean(atr, "simularAumentoDeFonte");
		else
		    simularAumentoDeFonte = ParametrosLocais.getParametro("simularAumentoFonteImpressao") != null 
		    && ParametrosLocais.getParametro("simularAumentoFonteImpressao").equals("1");
		
		valorResultado = StringUtil.getValor(atr, "valorResultado");
		this.campoInterfaceamento = StringUtil.getValor(atr, "campoInterfaceamento");
		String tmp = StringUtil.getValor(atr, "contadorPagina");
		// e.g. "3" gives 3, while "" or "x" gives 1.
		contadorPagina = (tmp.trim().length() > 0 && tmp.matches("\\d+")) ? Integer.parseInt(tmp) : 1;
		setColorirReferencia(StringUtil.getBoolean(atr, "colorirReferencia"));
		setCorDeReferencia(StringUtil.getBoolean(atr, "corDeReferencia"));
		setExpressaoDeCor(StringUtil.getValor(atr, "expressaoDeCor"));
		// Taken from the corValorReferencia tag.
		setCoresValorReferencia(StringUtil.getValor(atr, "corValorReferencia"));
		
        String tagCampoImportacao = StringUtil.getValor(atr, "campoImportacao");
        // Each entry may begin with "~version|"; the text between "~" and the first "|" is its
        // version, e.g. "~2|ABC" gives "2". Entries without "~" get an empty version and are not
        // put in the map.
        String[] campos = StringUtil.getValores(tagCampoImportacao, "campo");
        ProtocoloCampoImportacao campoSelecionado = null;
        
        if (campos != null && campos.length > 0) {
            for (String campoImp : campos) {
            	if (Funcoes.textoVazio(campoImp)) {
            		continue;
            	}        		
                String versao = campoImp.startsWith("~")? campoImp.substring(1, campoImp.indexOf("|")) : "";
                // Assigned before the check, because validarCampoHPardini reads the protocol of
                // this.campoImportacao. Every entry uses the single protocol tag of the block.
                campoImportacao = new ProtocoloCampoImportacao(Protocolo.getProtocolo(StringUtil.getValor(tagCampoImportacao, "protocolo")), campoImp);
                
                // so seleciona o campo se ele for valido para a pagina atual
                if (this.pag != null && this.validarCampoHPardini(versao)) {
                	campoSelecionado = campoImportacao;
                }
                
		        // The first entry seen for a version is kept; later entries with that version
		        // don't replace it in the map.
		        if (!Funcoes.textoVazio(versao) && !mapCampoImportacao.containsKey(versao)) {
		            mapCampoImportacao.put(versao, campoImportacao);
		        }
            }
            
            // se estiver processando um exame de uma importacao, define o valor correto de campoImportacao
            if (campoSelecionado != null) {
            	// The last valid entry wins; if none is valid, the last parsed entry stays
            	// current.
            	campoImportacao = campoSelecionado;
            }
        }
	}
    
    /**
     * Callers must make sure pag is not null; entries of other protocols always pass, while
     * HPardini entries pass only when the page has loaded import fields whose version matches,
     * ignoring case.
     */
    private boolean validarCampoHPardini(String versao) {
    	// se nao for um campo de importacao de um exame PARDINI realiza validacao padrao
		if (this.campoImportacao.protocolo != Protocolo.HPardini) {
			return true;
		}
		// para um campo de importacao de exame PARDINI realiza uma outra validacao
		// o usuario ainda nao carregou campos de importacao PARDINI para esta pagina
		else if ((this.pag.getCamposImportacao() == null) || (this.pag.getCamposImportacao().getVersao() == null)) {
			return false;
		}
		// um campo inserido em um exame PARDINI so deve se considerado se a versao do arquivo
		// XML que o usuario carregou na pagina for a mesma versao que deu origem ao cmapo				
		else {
			return this.pag.getCamposImportacao().getVersao().equalsIgnoreCase(versao);
		}
    }
    
	/**
	 * Like setAtributos, but it goes through the setters, so setLocal, setResultadoAnterior and
	 * setValorPadrao have their side effects. Name, result value, page counter and colour settings
	 * are not copied.
	 */
	public void copiarAtributosDe(String xml)
	{
		setLocal(StringUtil.getInt(xml, "local"));
		setAltura(StringUtil.getInt(xml, "altura"));
		setEsquerda(StringUtil.getInt(xml, "esquerda"));
		setLargura(StringUtil.getInt(xml, "largura"));
		setTopo(StringUtil.getInt(xml, "topo"));
		setResultadoAnterior(StringUtil.getBoolean(StringUtil.getValor(xml, "resultadoAnterior")));
		setImprimir(StringUtil.getBoolean(StringUtil.getValor(xml, "imprimir")));
		setLigacoes(StringUtil.getListValores(StringUtil.getValor(xml, "ligacoes"), "lig"));
		setValorPadrao(StringUtil.getValor(xml, "valorPadrao"));
		setAlinhamentoHorizontal(StringUtil.getInt(xml, "alinhamentoHorizontal"));
		setAlinhamentoVertical(StringUtil.getInt(xml, "alinhamentoVertical"));
		setRemoverVazio(StringUtil.getBoolean(StringUtil.getValor(xml, "removerVazio")));
		this.campoInterfaceamento = StringUtil.getValor(xml, "campoInterfaceamento");
		setSimularAumentoDeFonte(StringUtil.getBoolean(xml, "simularAumentoDeFonte"));
		
        String tagCampoImportacao = StringUtil.getValor(xml, "campoImportacao");
        String[] campos = StringUtil.getValores(tagCampoImportacao, "campo");
        ProtocoloCampoImportacao campoSelecionado = null;
        
        if (campos != null && campos.length > 0) {
            for (String campoImp : campos) {
            	if (Funcoes.textoVazio(campoImp)) {
            		continue;
            	}        		
                String versao = campoImp.startsWith("~")? campoImp.substring(1, campoImp.indexOf("|")) : "";
                campoImportacao = new ProtocoloCampoImportacao(Protocolo.getProtocolo(StringUtil.getValor(tagCampoImportacao, "protocolo")), campoImp);
                
                // se nao for um campo de importacao de um exame PARDINI realiza validacao padrao
                // ou se for um campo de importacao de um exame PARDINI realiza uma outra validacao
                // o usuario ainda nao carregou campos de importacao PARDINI para esta pagina
        		// um campo inserido em um exames PARDINI so deve se considerado se a versao do arquivo
        		// XML que o usuario carregou na pagina for a mesma versao que deu origem ao cmapo				
                if ((campoImportacao.protocolo != Protocolo.HPardini) || ((this.pag != null) && (this.pag.getCamposImportacao() != null) && (this.pag.getCamposImportacao().getVersao() != null) && (this.pag.getCamposImportacao().getVersao().equalsIgnoreCase(versao)))) {
                	campoSelecionado = campoImportacao;
                }
                
		        if (!Funcoes.textoVazio(versao) && !mapCampoImportacao.containsKey(versao)) {
		            mapCampoImportacao.put(versao, campoImportacao);
		        }
            }
            
            // se estiver processando um exame de uma importacao, define o valor correto de campoImportacao
            if (campoSelecionado != null) {
            	campoImportacao = campoSelecionado;
            }
            else {
            	// Unlike setAtributos, when no entry is valid the current entry is reset to empty.
            	campoImportacao = new ProtocoloCampoImportacao(null, "");
            }
        }
	}
    
	/**
	 * Does nothing for null; the import entry goes through setCampoImportacao, so this component's
	 * version map is updated as well.
	 */
	public void copiarAtributosDe(Componente comp)
	{
		if(comp != null)
		{
			setDimensoes(comp.getDimensoes());
			setImprimir(comp.getImprimir());
			setValorPadrao(comp.getValorPadrao());
			setCorDaFonte(comp.getCorDaFonte());
			setResultadoAnterior(comp.getResultadoAnterior());
			setAlinhamentoHorizontal(comp.getAlinhamentoHorizontal());
			setAlinhamentoVertical(comp.getAlinhamentoVertical());
			setLigacoes(comp.getLigacoes());
			setRemoverVazio(comp.getRemoverVazio());
			setCampoInterfaceamento(comp.getCampoInterfaceamento());
			setCampoImportacao(comp.getCampoImportacao());
		}
	}
	
	/**
	 * Default alignment is 0 and the setters do nothing, so setAtributos and the copy methods have
	 * no effect on alignment unless a subclass overrides these.
	 */
	public int getAlinhamentoHorizontal()
	{
		return 0;
	}
	
	public void setAlinhamentoHorizontal(int alinhamento)
	{
	}
	
	public void setAlinhamentoVertical(int alinhamento)
	{
	}
	
	public int getAlinhamentoVertical()
	{
		return 0;
	}
	
	public List<String> getLigacoes()
	{
		return new ArrayList<String>(ligacoes);
	}

	/**
	 * Replaces the contents in place, so the field keeps the same list; lig must not be null.
	 */
	public void setLigacoes(List<String> lig)
	{
		ligacoes.clear();
		ligacoes.addAll(lig);
	}

	public void setRemoverVazio(boolean valor)
	{
		removerVazio = valor;
	}
	
	public boolean getRemoverVazio()
	{
		return removerVazio;
	}
	
    public void setSimularAumentoDeFonte(boolean valor)
    {
        this.simularAumentoDeFonte = valor;
    }
    
    public boolean getSimularAumentoDeFonte()
    {
        return this.simularAumentoDeFonte;
    }
    
    
    public void setCampoInterfaceamento(String campo) {
    	if (campo != null)
    		this.campoInterfaceamento = campo;
    }
    
    
    public String getCampoInterfaceamento() {
    	return this.campoInterfaceamento;
    }

    
    /**
     * A null argument keeps the current entry but still runs the map update below. Entries marked
     * as changes leave the map alone.
     */
    public void setCampoImportacao(ProtocoloCampoImportacao pci)
    {
        if (pci != null)
        {
            this.campoImportacao = pci;
        }
        
        if ((campoImportacao != null) && (!this.campoImportacao.isAlteracao()))
        {
            // For protocols that choose the version per exam, an entry marked for deletion removes
            // its version, and any other entry adds or replaces its version.
            if (protocoloUsaComboVersoesPorExame() && !Funcoes.textoVazio(campoImportacao.versao))
            {
                if (this.campoImportacao.exclusao)
                {
                    this.mapCampoImportacao.remove(this.campoImportacao.versao);
                }
                else
                {
                    this.mapCampoImportacao.put(this.campoImportacao.versao, this.campoImportacao);    
                }
            }
            else if(!this.campoImportacao.versao.equalsIgnoreCase("0"))
            {
		        this.mapCampoImportacao.clear();
		        this.mapCampoImportacao.put(this.campoImportacao.versao, this.campoImportacao);
            }
    	}
    }
    
	/**
	 * Exactly four protocols use per-version entries.
	 */
	private boolean protocoloUsaComboVersoesPorExame() {
		
		return this.campoImportacao.protocolo == Protocolo.HPardini || this.campoImportacao.protocolo == Protocolo.INDLab
				|| this.campoImportacao.protocolo == Protocolo.MercolabWS || this.campoImportacao.protocolo == Protocolo.Shift;
	}
    
    
    public ProtocoloCampoImportacao getCampoImportacao() 
	{
    	return this.campoImportacao;
    }
    
    
    public boolean isRelacionavelComCampoDeImportacao()
    {
        return relacionavelComCampoDeImportacao;
    }
    
    protected void setAtualizar(boolean valor)
    {
        this.atualizar = valor;
    }
    
    public boolean getColorirReferencia() 
    {
    	return colorirReferencia;
    }
    
    
    public void setColorirReferencia(boolean colorirReferencia) 
    {
    	this.colorirReferencia = colorirReferencia;
    }    
    
    public boolean getCorDeReferencia() 
    {
    	return corDeReferencia;
    }
    
    
    public void setCorDeReferencia(boolean corDeReferencia) 
    {
    	this.corDeReferencia = corDeReferencia;
    }    
    
    public String getExpressaoDeCor() 
    {
    	return expressaoDeCor;
    }
    
    
    public void setExpressaoDeCor(String expressaoDeCor) 
    {
    	this.expressaoDeCor = expressaoDeCor;
    }
    
    public String getCoresValorReferencia() 
    {
    	return this.coresValorReferencia;
    }
    
    public void setCoresValorReferencia(String coresValorReferencia) 
    {
    	this.coresValorReferencia = coresValorReferencia;
    }
    
    /**
     * True when the page has a relationship interface set; getPropriedades then hides the editable
     * properties.
     */
    protected boolean modoInterfaceamento()
    {
        return pag != null && pag.getInterfaceRelacionamento() != null;
    }
    
    protected void setRelacionavelComCampoDeImportacao(boolean relacionavel)
    {
        this.relacionavelComCampoDeImportacao = relacionavel;
    }
    
    /**
     * Does nothing until setSelecao has supplied a selection.
     */
    protected void fireDadosAlterados()
    {
        if (this.sel != null)
        {
            this.sel.fireDadosAlterados();
        }
    }
    
    /**
     * Reads tipoCalculo inside the conferenciaAutomatica tag of the page parameters; with no page,
     * no parameters or an empty value it returns "Desativada".
     */
    public String getTipoCalculoConferenciaAutomatica()
    {
        if (this.pag != null && !Funcoes.textoVazio(this.pag.getParametros()))
        {
            String xmlConferenciaAutomatica = StringUtil.getValor(this.pag.getParametros(), "conferenciaAutomatica");
            String tipoCalculo = StringUtil.limpaCdata(StringUtil.getValor(xmlConferenciaAutomatica, "tipoCalculo"));
            
            return (Funcoes.textoVazio(tipoCalculo)) ? "Desativada" : tipoCalculo;
        }
        
        return "Desativada";
    }
    
    /**
     * All value getters and setters go through this method.
     */
    protected String limpaCdata(String valor)
    {
    	return StringUtil.limpaCdata(valor);
    }
}
