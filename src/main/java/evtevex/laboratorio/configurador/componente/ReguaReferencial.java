/*
 * Configures a ruler component that either draws a measured value against reference limits or
 * shows a coloured scale for an average, choosing between them by tipoRegua. The setters and the
 * XML round trip (getAtributos, setAtributos, copiarAtributosDe) keep origem, tipo, mascara and
 * referencia consistent: a new tipo or origem clears the mask, and only a mask that is valid for
 * the current tipo creates a new ValoresReferencia. paint draws the design-time preview from these
 * values. Public static helpers turn the colour ranges of an AtributosReguaMedia into gradient
 * fractions between 0 and 1, and they can be called without an instance. getComponenteDigitacao
 * passes this ruler as owner to a typing or print component.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.AtributosRegua;
import evtevex.laboratorio.configurador.AtributosReguaMedia;
import evtevex.laboratorio.configurador.AtributosReguaMediaCores;
import evtevex.laboratorio.configurador.Constantes;
import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.propriedade.EditorAtributosRegua;
import evtevex.laboratorio.configurador.propriedade.EditorAtributosReguaMedia;
import evtevex.laboratorio.configurador.propriedade.EditorBoolean;
import evtevex.laboratorio.configurador.propriedade.EditorColor;
import evtevex.laboratorio.configurador.propriedade.EditorExpressao;
import evtevex.laboratorio.configurador.propriedade.EditorMascaraHora;
import evtevex.laboratorio.configurador.propriedade.EditorMascaraNumero;
import evtevex.laboratorio.configurador.propriedade.EditorOrigemReguaReferencial;
import evtevex.laboratorio.configurador.propriedade.EditorTipoRegua;
import evtevex.laboratorio.configurador.propriedade.EditorTipoReguaReferencial;
import evtevex.laboratorio.configurador.propriedade.EditorValorReferencia;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.digitacao.componente.ReguaReferencialDigitacao;
import evtevex.laboratorio.impressao.componente.ReguaReferencialImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReguaReferencial extends AbstractComponente{
	
	/**
	 * Values of tipoRegua. They pick which attribute set is edited, serialized and painted.
	 */
	public static final int REGUA_REFERENCIA = 0;
	public static final int REGUA_MEDIA = 1;
	
	/**
	 * Rounds scale fractions to two decimals. It uses the default locale, so the separator may be
	 * a comma, and callers replace it with a dot before parsing.
	 */
	private static final DecimalFormat decfor = new DecimalFormat("0.00");
	private int tipoRegua;
	private ValoresReferencia referencia;
    private String expressao = "";

    private String origem;
    
    private AtributosRegua atributosNormal;
    private AtributosRegua atributosAlterado;
	private String resultadoExpressaoMedia;
    /**
     * Value type of the source: 1 accepts numeric masks and 3 accepts hour masks (see setMascara).
     * setTipo ignores any other value.
     */
    private int tipo;
    private transient AtributosRegua atributosRegua;
	
	private String mascara;
    private boolean origemCampo;
    private transient AtributosReguaMedia atributosReguaMedia;
	
	
    /**
     * Defaults to a reference ruler with a green normal band and a black out-of-range line,
     * numeric tipo and an empty origin and mask.
     */
    public ReguaReferencial(){
        setSize(150,20);
        tipoRegua = REGUA_REFERENCIA;
        atributosNormal = new AtributosRegua(Constantes.SOLIDO,new Color(0,180,0));
        atributosAlterado = new AtributosRegua(Constantes.SOLIDO,Color.black);
        atributosRegua = new AtributosRegua(Constantes.SOLIDO,Campo.COR_ALTERADO);
        atributosReguaMedia = new AtributosReguaMedia();

        origem = "";
        tipo = 1;
        mascara = "";
        setCorDeFundo(Color.white);
	}
    
    public String getNomeBase(){
        return "Regua";
    }
    
    /**
     * The editable properties depend on the ruler kind. The tipo, máscara and value-reference
     * editors appear only when origem names an Expressao on the page. The value-reference editor
     * also needs referencia to exist, which happens only after a valid mask.
     */
    public List<Propriedade> getPropriedades(){
        List<Propriedade> lista = super.getPropriedades();
        if(!modoInterfaceamento()){
            lista.add(new Propriedade("imprimir", EditorBoolean.class));
            lista.add(new Propriedade("tipo régua", EditorTipoRegua.class));
            if(tipoRegua == REGUA_REFERENCIA){
                lista.add(new Propriedade("origem", EditorOrigemReguaReferencial.class));
                lista.add(new Propriedade("atributos normal", EditorAtributosRegua.class));
                lista.add(new Propriedade("atributos alterado", EditorAtributosRegua.class));
            }else{//REGUA_MEDIA
                lista.add(new Propriedade("atributos régua média", EditorAtributosReguaMedia.class));
                lista.add(new Propriedade("expressao", EditorExpressao.class));
            }
            lista.add(new Propriedade("cor de fundo", EditorColor.class));

            // With no page, or no component by that name, comp is null and the instanceof test
            // fails.
            Componente comp = pag != null ? pag.getComponenteComNome(origem) : null;
            if(comp instanceof Expressao){
                lista.add(new Propriedade("tipo", EditorTipoReguaReferencial.class));
                // Only tipo 1 gets the number-mask editor. Any other tipo gets the hour-mask
                // editor.
                lista.add(new Propriedade("máscara", (tipo == 1) ? EditorMascaraNumero.class : EditorMascaraHora.class));
                if(referencia != null){
                    lista.add(new Propriedade("valores de referência", EditorValorReferencia.class));
                }
            }
        }
        return lista;
    }
    
    /**
     * Only the attribute set of the current ruler kind is written. tipo, mascara, expressao and
     * the other shared values are always written.
     */
    public String getAtributos(){
        StringBuilder bui = new StringBuilder(super.getAtributos());
        bui.append(StringUtil.getTag("origemCampo", String.valueOf(origemCampo)));
        bui.append(StringUtil.getTag("origem", origem));
        if(tipoRegua == REGUA_REFERENCIA){
	        bui.append(StringUtil.getTag("atributosNormal", atributosNormal.getAtributos()));
	        bui.append(StringUtil.getTag("atributosAlterado", atributosAlterado.getAtributos()));
	        bui.append(StringUtil.getTag("atributosRegua", atributosRegua.getAtributos()));
        }else{
	        bui.append(StringUtil.getTag("atributosReguaMedia", atributosReguaMedia.getAtributos()));
	        bui.append(StringUtil.getTag("resultadoExpressaoMedia", getResultadoExpressaoMedia()));
        }
        bui.append(StringUtil.getTag("tipo", String.valueOf(tipo)));
        bui.append(StringUtil.getTag("mascara", mascara));
        // The expression is wrapped as CDATA so its text survives inside the tag, and setExpressao
        // strips it again on read.
        bui.append(StringUtil.getTag("expressao", StringUtil.preencheCData(expressao)));
        bui.append(StringUtil.getTag("tipoRegua", String.valueOf(tipoRegua)));
        bui.append(StringUtil.getTag("corDeFundo", String.valueOf(getCorDeFundo().getRGB())));
        if(referencia != null){
            bui.append(StringUtil.getTag("valoresDeReferencia", referencia.getAtributos()));
        }

        return bui.toString();
    }
    
    public void setAtributos(String atributos){
        // The setters below each call atualizar(). The flag is turned off for the whole batch and
        // turned back on at the end.
        setAtualizar(false);
        
        origemCampo = StringUtil.getBoolean(atributos, "origemCampo");
        origem = StringUtil.getValor(atributos, "origem");
        // All four attribute sets are read whatever the ruler kind, even though getAtributos
        // writes only two or three of them.
        atributosNormal.setAtributos(StringUtil.getValor(atributos, "atributosNormal"));
        atributosAlterado.setAtributos(StringUtil.getValor(atributos, "atributosAlterado"));
        atributosRegua.setAtributos(StringUtil.getValor(atributos, "atributosRegua"));
        atributosReguaMedia.setAtributos(StringUtil.getValor(atributos, "atributosReguaMedia"));
        
        // setTipo must come before setMascara. setTipo clears the mask and referencia when tipo
        // changes, and setMascara then validates the mask against the new tipo and rebuilds
        // referencia from it.
        setTipo(StringUtil.getInt(atributos, "tipo"));
        setTipoRegua(StringUtil.getInt(atributos, "tipoRegua"));
        setMascara(StringUtil.getValor(atributos, "mascara"));
        setCorDeFundo(StringUtil.getColor(atributos, "corDeFundo"));
        setExpressao(StringUtil.getValor(atributos, "expressao"));
        // A field origin replaces the mask-built referencia with a numeric one using the plain "#"
        // mask. It is then filled from the valoresDeReferencia tag below.
        if(origemCampo){
            referencia = ValoresReferencia.novaInstancia(1, "#");
        }
        
        if(referencia != null){
            referencia.setAtributos(StringUtil.getValor(atributos, "valoresDeReferencia"));
        }
        if(tipoRegua == REGUA_MEDIA){
	        // The average result is restored only for an average ruler, the same case in which
	        // getAtributos writes it.
	        this.setResultadoExpressaoMedia(StringUtil.getValor(atributos, "resultadoExpressaoMedia"));
        }

        super.setAtributos(atributos);
        
        setAtualizar(true);
    }

	/**
	 * Works only when the source is another ReguaReferencial. Any other component just toggles the
	 * update flag. The attribute objects and referencia are cloned so that later edits on either
	 * ruler do not show up on the other.
	 */
	public void copiarAtributosDe(Componente comp) {
        setAtualizar(false);
        if(comp instanceof ReguaReferencial){
            ReguaReferencial regua = (ReguaReferencial) comp;
            origemCampo = regua.origemCampo;
            origem = regua.origem;
            atributosNormal = (AtributosRegua) regua.atributosNormal.clone();
            atributosAlterado = (AtributosRegua) regua.atributosAlterado.clone();
            atributosRegua = (AtributosRegua) regua.atributosRegua.clone();
            atributosReguaMedia = (AtributosReguaMedia) regua.atributosReguaMedia.clone();
            tipo = regua.tipo;
            tipoRegua = regua.tipoRegua;
            mascara = regua.mascara;
            setCorDeFundo(regua.getCorDeFundo());
            referencia = regua.referencia == null ? null : (ValoresReferencia) regua.referencia.clone();
            expressao = regua.expressao;
            super.copiarAtributosDe(comp);
        }
        setAtualizar(true);
	}
	
    /**
     * Reads the same tags as setAtributos, with two differences. It does not rebuild referencia
     * for a field origin, and it does not read resultadoExpressaoMedia. So referencia here comes
     * only from setMascara.
     */
    public void copiarAtributosDe(String xml){
        setAtualizar(false);
        origemCampo = StringUtil.getBoolean(xml, "origemCampo");
        origem = StringUtil.getValor(xml, "origem");
        atributosNormal.setAtributos(StringUtil.getValor(xml, "atributosNormal"));
        atributosAlterado.setAtributos(StringUtil.getValor(xml, "atributosAlterado"));
        atributosRegua.setAtributos(StringUtil.getValor(xml, "atributosRegua"));
        atributosReguaMedia.setAtributos(StringUtil.getValor(xml, "atributosReguaMedia"));
        
        setTipo(StringUtil.getInt(xml, "tipo"));
        setTipoRegua(StringUtil.getInt(xml, "tipoRegua"));
        setMascara(StringUtil.getValor(xml, "mascara"));
        setCorDeFundo(StringUtil.getColor(xml, "corDeFundo"));
        setExpressao(StringUtil.getValor(xml, "expressao"));
        if(referencia != null){
            referencia.setAtributos(StringUtil.getValor(xml, "valoresDeReferencia"));
        }
        super.copiarAtributosDe(xml);
        setAtualizar(true);
    }
    

    public void setExpressao(String expressao) {
    	this.expressao = limpaCdata(expressao);
    }
    
    public String getExpressao() {
    	return limpaCdata(expressao);
    }
    
    /**
     * The background colour is the only storage for the fill colour. paint and getAtributos read
     * it back through getCorDeFundo.
     */
    public void setCorDeFundo(Color cor){
        setBackground(cor);
    }
    
    public Color getCorDeFundo(){
        return getBackground();
    }
    
    public String getMascara(){
        return mascara;
    }

    /**
     * A null mask is ignored. Any other mask first clears the mask and referencia, and they are
     * restored only if the mask fits tipo. For tipo 1, "#.###,##" matches; for tipo 3, "HH:mm",
     * "HH:mm:ss" and "mm:ss" match. For example, "abc" leaves mascara empty and referencia null.
     */
    public void setMascara(String mascara){
        if(mascara != null){
        	referencia = null;
            this.mascara = "";
            if((tipo == 1 && mascara.matches("#+(\\.#+)*(\\,#+)?")) ||
        	   tipo == 3 && mascara.matches("[hH]{2}:[mM]{2}(:[sS]{2})?|[mM]{2}:[sS]{2}")){
            	this.mascara = mascara;
        		referencia = ValoresReferencia.novaInstancia(tipo, mascara);
            }
            atualizar();
        }
    }
    
    public int getTipo(){
        return tipo;
    }
    
    public int getTipoRegua(){
    	return tipoRegua;
    }
    
    public void setTipoRegua(int tipoRegua){
    	this.tipoRegua = tipoRegua;
        atualizar();
    }
    
    /**
     * Only 1 or 3 are accepted, and only when the value differs from the current one. So
     * setTipo(1) on a new ruler changes nothing, while switching from 1 to 3 drops the mask and
     * referencia.
     */
    public void setTipo(int tipo){
        if((tipo == 1 || tipo == 3) && tipo != this.tipo){
            this.tipo = tipo;
            mascara = "";
            referencia = null;
            atualizar();
        }
    }

    /**
     * pode ser uma expressao ou um campo.
     * @param origem O nome do componente.
     */
    public void setOrigem(String origem){
        // When the named component is a Campo, its reference values are taken over directly. Any
        // other name, or no page, gives origemCampo false and referencia null. The mask is cleared
        // in both cases.
        if(origem != null){
            this.origem = origem;
            Componente comp = pag == null ? null : pag.getComponenteComNome(origem);
            origemCampo = comp instanceof Campo;
            referencia = origemCampo ? ((Campo) comp).getValoresDeReferencia() : null;
            mascara = "";
            atualizar();
        }
    }
    
    public String getOrigem(){
        return origem;
    }
    
    public void setValoresDeReferencia(ValoresReferencia valores){
        referencia = valores;
        atualizar();
    }
    
    public ValoresReferencia getValoresDeReferencia(){
        return referencia;
    }
    
    public void setAtributosNormal(AtributosRegua atributos){
        atributosNormal = atributos;
        atualizar();
    }
    
    public AtributosRegua getAtributosNormal(){
        return atributosNormal;
    }

    public void setAtributosAlterado(AtributosRegua atributos){
        atributosAlterado = atributos;
        atualizar();
    }

    /**
     * The target depends on the current ruler kind: the reference-ruler attributes for
     * REGUA_REFERENCIA, the average attributes otherwise.
     */
    public void setAtributosRegua(AtributosReguaMedia atributos){
    	if(tipoRegua == REGUA_REFERENCIA){
    		atributosRegua = atributos;
    	}else{
    		atributosReguaMedia = atributos;
    	}
    	
    	atualizar();

    }

    public void setAtributosReguaMedia(AtributosReguaMedia atributosReguaMedia){
    	this.atributosReguaMedia = atributosReguaMedia;
    	atualizar();

    }

    public AtributosReguaMedia getAtributosReguaMedia(){
    	return atributosReguaMedia;
    }
    
    public AtributosRegua getAtributosRegua(){
        return atributosRegua;
    }

    
    
    public AtributosRegua getAtributosAlterado(){
        return atributosAlterado;
    }

    /**
     * The print component, carrying the computed result, is used only outside edit mode and only
     * when salvoValor is set. Every other case gets a typing component that is told the ruler
     * kind.
     */
    public Component getComponenteDigitacao(boolean edicao){
        if(!edicao && salvoValor){
            ReguaReferencialImpressao ri = new ReguaReferencialImpressao();
            ri.setDono(this);
            ri.setName(getNome());
            ri.setValor(getValorResultado());
            ri.setBounds(getDimensoes());
            return ri;
        }else{
        	ReguaReferencialDigitacao rd = new ReguaReferencialDigitacao();
        	rd.setDono(this);
        	rd.setTipo(getTipoRegua());
        	rd.setName(getNome());
            rd.setBounds(getDimensoes());
            return rd;
        }
    }
    
	/**
	 * Example for a reference ruler: converted values [0, 20, 80, 100] and a width of 150 give a
	 * span of 100, min = 150*20/100 = 30 and max = 150*80/100 = 120. Out-of-range style is drawn
	 * on 0..30 and 120..149, normal style on 30..120, with tick marks at 30 and 120.
	 */
	public void paint(Graphics g){
        Graphics2D g2 = (Graphics2D) g;
	    int width = getWidth();
	    int height = getHeight();
	
	    int y = height/2;
	    if(tipoRegua == REGUA_REFERENCIA){
            g2.setColor(getCorDeFundo());
            g2.fillRect(0, 0, width, height);
            // A missing, zero or invalid referencia skips the bands and draws a plain black centre
            // line instead.
            if(referencia != null && !referencia.zero() && !referencia.invalido()){
                float[] vlrs = converteValores(referencia);
                float dist = vlrs[3] - vlrs[0];
                int min = (int) (width * (vlrs[1] - vlrs[0])/dist);
                int max = (int) (width * (vlrs[2] - vlrs[0])/dist);
                atributosAlterado.aplicarAtributos(g2);
                g2.drawLine(0, y, min, y);
                g2.drawLine(max, y, width-1, y);
                atributosNormal.aplicarAtributos(g2);
                g2.drawLine(min, y, max, y);
                g2.setStroke(Constantes.SOLIDO);
                g2.drawLine(min, 2, min, height-3);
                g2.drawLine(max, 2, max, height-3);
                // The colour left here is used by the two edge lines drawn after the branch.
                g2.setColor(atributosAlterado.getCor());
            } else{
                g2.setColor(Color.black);
                g2.setStroke(Constantes.SOLIDO);
                g2.drawLine(0, y, width-1, y);
            }
        }else{
        	paintReguaMedia(g2, width, height, atributosReguaMedia);
        }
        
        // The edge lines use whatever colour the branch last set, so their colour follows the
        // ruler state.
        g2.drawLine     (0,0,0,height-1);
        g2.drawLine     (width-1,0,width-1,height-1);
    }

	public static void paintReguaMedia(Graphics2D g2, int width, int height, AtributosReguaMedia atributosReguaMedia) {
		// A null fill type falls through to the gradient, as does "Degradê" in any letter case.
		// Any other type draws fixed bands, raising heights of 10 or less to 15 before subtracting
		// 8.
		if(atributosReguaMedia.getTipoPreenchimento() != null && !atributosReguaMedia.getTipoPreenchimento().equalsIgnoreCase("Degradê")){
	    	height = height <= 10 ? 15 : height;
			paintReguaFixa(g2, width, height-8, atributosReguaMedia);
		}else{
			paintReguaDegrade(g2, width, height, atributosReguaMedia);
		}
	}

	
	/**
	 * Each colour range becomes one gradient stop placed at its midpoint, as a fraction of maximo
	 * minus minimo. Example: minimo 0, maximo 10, ranges "0"-"4" and "4"-"10". The midpoints 2 and
	 * 7 scale to 2 and 7, and divided by 10 they give stops 0.2 and 0.7.
	 */
	public static LinearGradientPaint paintReguaFixa (Graphics2D g2, int width, int height, AtributosReguaMedia atributosReguaMedia) {
		Color[] cores = new Color[atributosReguaMedia.getAtributosReguas().size()];
		float dist[] = new float[atributosReguaMedia.getAtributosReguas().size()];
		
		float intervalo = atributosReguaMedia.getMaximo().floatValue()-atributosReguaMedia.getMinimo().floatValue();
		for(int i=0; i<atributosReguaMedia.getAtributosReguas().size(); i++){
			Float valorInicial;
			Float valorFinal;
			// Range bounds are stored as text and may use a decimal comma, which is turned into a
			// dot before parsing.
			valorInicial = Float.valueOf(atributosReguaMedia.getAtributosReguas().get(i).getValorInicial().replace(",", "."));
			valorFinal = Float.valueOf(atributosReguaMedia.getAtributosReguas().get(i).getValorFinal().replace(",", "."));
			
			float valorMedio = (valorInicial+valorFinal)/2;
			
			// Because the new maximum passed is intervalo itself, this reduces to valorMedio minus
			// minimo. The division below then yields the fraction.
			float valorMedioEscalaZero = calcularValorNaEscalaZero(valorMedio, atributosReguaMedia.getMinimo().floatValue(), atributosReguaMedia.getMaximo().floatValue(), intervalo);
			float posicaoMedia = Float.parseFloat(decfor.format(valorMedioEscalaZero/intervalo).replace(",","."));
			
			cores[i] = atributosReguaMedia.getAtributosReguas().get(i).getCor();
			// Unfilled slots of dist are still 0, so a midpoint at exactly 0 is pushed to 0.01
			// here.
			dist[i] = getPosicaoFixa(posicaoMedia, dist);
		}
		
		// LinearGradientPaint rejects fractions outside 0..1 or not strictly increasing. This pass
		// nudges each repeated or lower stop to 0.01 past the previous one and caps the last stop
		// at 1.
		for(int i=0; i<dist.length; i++){
			if(i>0 && dist[i] <= dist[i-1]){
				dist[i]= (float) (dist[i-1]+0.01);
			}
			if(i==dist.length-1 && dist[i]>1){
				dist[i]=1;
			}
		}

		LinearGradientPaint primary = new LinearGradientPaint(0, 0, width, 0, dist, cores);
		g2.setPaint(primary);
		// The bar starts 5 pixels down, and the height it gets is already reduced by 8 in
		// paintReguaMedia.
		g2.fillRect(0, 5, width, height);

		return primary;		
	}

	
	/**
	 * Returns a start and end fraction for each range. Each start is the previous range's end, and
	 * the first start is 0. Example: minimo 0, maximo 10, ranges ending at "4" and "10" give
	 * roughly [0, 0.4, 0.41, 1.0]. The second start is nudged because 0.4 is already present.
	 */
	public static float[] getPosicoesReguaFixa(AtributosReguaMedia atributosReguaMedia) {
		float valorAnterior = 0;
		float dist2[] = new float[atributosReguaMedia.getAtributosReguas().size()*2];
		
		float intervalo = atributosReguaMedia.getMaximo().floatValue()-atributosReguaMedia.getMinimo().floatValue();
		
		for(int i=0; i<atributosReguaMedia.getAtributosReguas().size(); i++){
			int index = i*2;
			Float valorFinal;
			valorFinal = Float.valueOf(atributosReguaMedia.getAtributosReguas().get(i).getValorFinal().replace(",", "."));

			Float diferencaValorFinal = valorFinal-atributosReguaMedia.getMinimo().floatValue();
			float posicaoFinal = Float.parseFloat(decfor.format(diferencaValorFinal/intervalo).replace(",","."));
			// Searching the same array means a start equal to the previous end is shifted by 0.01.
			dist2[index] = i==0 ? 0 : getPosicaoFixa(valorAnterior, dist2);
			dist2[index+1] = getPosicaoFixa(posicaoFinal, dist2);
			valorAnterior = posicaoFinal;
		}
	
		return dist2;

	}
	
	// desloca a posição em 0.01 quando ela já existe no vetor
	public static float getPosicaoFixa(float posicao, float[] dist) {
		// Compares only against the values already in the array, and shifts only once. The
		// returned value is not checked again against the array.
		for(int i=0; i<dist.length; i++){
			if(dist[i] == posicao){
				return posicao+(float)0.01;
			}
		}
		
		return posicao;
	}

	/**
	 * Maps valorOriginal from the range minimo..maximo onto 0..novoMaximo. For example, (7 - 0) *
	 * 10 / (10 - 0) = 7.
	 */
	public static float calcularValorNaEscalaZero(float valorOriginal, float valorMinimoOriginal,
			float valorMaximoOriginal, float novoMaximo) {
	    // Escalar do intervalo original para o novo intervalo [0, novoMaximo]
	    float valorEscalado = (valorOriginal - valorMinimoOriginal) * (novoMaximo - 0) / (valorMaximoOriginal - valorMinimoOriginal) + 0;
	    return valorEscalado;

	}

	private static void paintReguaDegrade(Graphics2D g2, int width, int height, AtributosReguaMedia atributosReguaMedia) {
		
		// An empty range list gets the same orange entry added twice, and its average colour is
		// set to black. This change stays in the passed attributes, so later paints reuse these
		// entries.
		if(atributosReguaMedia.getAtributosReguas().isEmpty()){
			AtributosReguaMediaCores novaRegua = new AtributosReguaMediaCores();
			novaRegua.setCor(Color.orange);
			novaRegua.setLinha(Constantes.SOLIDO);
			novaRegua.setNome("Laranja");
			atributosReguaMedia.setCorMedia(Color.black);
			atributosReguaMedia.getAtributosReguas().add(novaRegua);
			atributosReguaMedia.getAtributosReguas().add(novaRegua);

		}

		Color[] cores = new Color[atributosReguaMedia.getAtributosReguas().size()];
		float dist[] = new float[atributosReguaMedia.getAtributosReguas().size()];
		
		float parteLargura = 1f/atributosReguaMedia.getAtributosReguas().size();
		
		for(int i=0; i<atributosReguaMedia.getAtributosReguas().size(); i++){
			cores[i] = atributosReguaMedia.getAtributosReguas().get(i).getCor();
			// Stops are spread evenly at (i+1)/n. Four colours give 0.25, 0.5, 0.75 and 1.0, and
			// the area before the first stop takes the first colour.
			dist[i] = parteLargura*(i+1);
		}
		

		// A single colour fills the bar as a solid colour.
		if(cores.length == 1){
			g2.setColor(cores[0]);
		} else {
			// The gradient runs diagonally from the top-left to the bottom-right corner of the
			// bar.
			g2.setPaint(new LinearGradientPaint(0, 0, width, height, dist, cores));
		}
		g2.fillRect(0, 0, width, height);
	}
    
	/**
	 * paint reads index 0 as the lower end of the scale, 1 and 2 as the bounds of the normal band,
	 * and 3 as the upper end. Entries that do not parse as numbers stay 0.
	 */
	public float[] converteValores(ValoresReferencia vr){
        float[] vlrs = new float[4];
        String[] tmp = vr.getValores();
        Object o;
        for(int i=0;i<tmp.length;i++){
        	o = getValorStringReguaReferencial(tmp[i]);
        	if(o instanceof Number){
        		vlrs[i] = ((Number) o).floatValue();
        	}else if(o instanceof Date){
        		vlrs[i] = ((Number) o).floatValue();
        	}
        }
        return vlrs;
    }

    public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao(){
        return mapCampoImportacao;
    }

	public String getResultadoExpressaoMedia() {
		return resultadoExpressaoMedia;
	}

	public void setResultadoExpressaoMedia(String resultadoExpressaoMedia) {
		this.resultadoExpressaoMedia = resultadoExpressaoMedia;
	}
	
	/**
	 * Numeric text becomes a BigInteger or BigDecimal. Hour text has its colons removed and
	 * becomes a BigDecimal, so "12:30" gives 1230 and can be compared as a number. Other text is
	 * returned unchanged, and parse failures are rethrown as RuntimeException.
	 */
	public static Object getValorStringReguaReferencial(String str) {
		String tmp = null;
		if(str != null){
			try{
				tmp = StringUtil.trataPontuacao(str);
				Object obj = null;
				// Integers are tested before decimals because the decimal pattern would also match
				// "-5". Text such as "3.75" reaches the decimal branch.
				if(tmp.matches("\\-?\\d+")){
					//int
					obj = new BigInteger(tmp);
				}else if(tmp.matches("\\-?\\d+(\\.\\d+)?")){
					//decimal
					obj = new BigDecimal(tmp);
				}else if(tmp.matches("(([01]\\d|2[0-3]):)?[0-5]\\d(:[0-5]\\d)?")){
					//hora
					tmp = tmp.replace(":","");
					obj = new BigDecimal(tmp);
				}else{
					//mantem string
					return str;
				}
				
				return obj;
			}catch(Exception e){
				throw new RuntimeException("Não foi possível formatar a String:"+str,e);
			}
		}else{
			// A null input is returned as null, without normalization.
			return str;
		}
	}
}
