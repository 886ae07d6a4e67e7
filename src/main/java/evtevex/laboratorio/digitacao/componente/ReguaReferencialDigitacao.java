/*
 * Draws a reference ruler for a typing form and keeps the number it marks in step with the symbol
 * table. Each field event runs atualizar, which looks up the owner's source symbol and turns a
 * string, number or date into a float; for average rulers (owner type 1) it evaluates the owner's
 * expression instead, then repaints. paint reads the rest from the owning ReguaReferencial. It
 * draws either an average ruler (a gradient or fixed coloured bands, with a cursor) or a plain
 * line split into outer and normal ranges, with a marker. Most accessors delegate to the owner and
 * fall back to empty values when none is set.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.AtributosRegua;
import evtevex.laboratorio.configurador.AtributosReguaMedia;
import evtevex.laboratorio.configurador.AtributosReguaMediaCores;
import evtevex.laboratorio.configurador.Constantes;
import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ReguaReferencial;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.TabelaSimbolosListener;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

public class ReguaReferencialDigitacao extends JComponent implements ComponenteDigitacao, CampoListener {

    /**
     * Owner that holds the configuration, the reference values and the dimensions. It stays null
     * until setDono receives a ReguaReferencial, and until then paint only fills the area red.
     */
    private ReguaReferencial dono;
    private TabelaSimbolos tabela;
    /**
     * Value marked on the ruler; null means no marker. atualizar resets it, and paint on average
     * rulers also overwrites it whenever the expression yields a result.
     */
    private Float valor;
    /**
     * Only stored by setTipo and returned by getTipoRegua; drawing and atualizar branch on the
     * owner's type instead.
     */
    private int tipoRegua;

    /**
     * Two-decimal pattern that paint uses to round the cursor fraction. Its decimal separator
     * follows the default locale, hence the comma-to-dot replace where the text is parsed.
     */
    private static final DecimalFormat decfor = new DecimalFormat("0.00");

    @Override
    public void digitouValor(CampoEvento ev) {
        // Any typed value may change the source symbol or the inputs of the expression, so the
        // value is recomputed and the ruler repainted.
        atualizar();
    }

    public void setDono(Componente dono) {
        // Any other kind of Componente is ignored and the previous owner is kept.
        if (dono instanceof ReguaReferencial) {
            this.dono = (ReguaReferencial) dono;
        }
    }
    
    public void setTipo(int tipoRegua) {
       this.tipoRegua = tipoRegua;
    }

    public int getTipoRegua() {
        return tipoRegua;
    }

	public void setTabelaSimbolos(TabelaSimbolos tabela) {
		this.tabela = tabela;
	}

    public void atualizar() {
        // Cleared first so that a missing table, owner or symbol leaves no stale marker.
        this.valor = null;
        if (this.tabela != null && this.dono != null) {
            Object o = this.getValorReguaDigitacao(this.dono.getOrigem(), this.tabela);
            // Strings go through the owner class's parser first, so text that parses to a number
            // or a date is handled by the checks below.
            o = o instanceof String ? ReguaReferencial.getValorStringReguaReferencial(o.toString()) : o;
            if (o instanceof Number) {
                valor = ((Number) o).floatValue();
            }
            if (o instanceof Date) {
               // Dates become milliseconds of the time of day; see parserDataParaReferencial.
               valor = parserDataParaReferencial(o);
            }
            
            // For average rulers the expression result replaces the looked-up value, but only when
            // it is a Double; otherwise the symbol's value stays.
            if (dono.getTipoRegua() == 1) {
               Object resultado = executarExpressao();
               if (resultado instanceof Double) {
                  valor = Float.valueOf(resultado.toString());
               }
               if (resultado instanceof Double) {
                  dono.setResultadoExpressaoMedia(resultado.toString());
               }
           }
        }
        // Runs even without a table or owner, so the cleared value is shown.
        repaint();
    }

	/**
	 * Merges local and external symbols, with external entries overriding local ones under the
	 * same key, and looks the symbol up in lower case. If the key is absent and listeners exist,
	 * each listener is asked in turn and the last answer wins, even if it is null. Returns null
	 * for a null symbol, when both maps are empty, or when the key is absent and there are no
	 * listeners. A ComponenteValor entry is unwrapped to its original value.
	 */
	private Object getValorReguaDigitacao(String simbolo, TabelaSimbolos tabela) {
		Object valorRegua = null;
		HashMap<String, Object> tmp = new HashMap<>();
		if(tabela.getSimbolos() != null) {
			tmp.putAll(tabela.getSimbolos());
		}
		if(tabela.getSimbolosExternos() != null) {
			tmp.putAll(tabela.getSimbolosExternos());
		}

		if(simbolo != null && !tmp.isEmpty()) {
			if(!tmp.containsKey(simbolo.toLowerCase()) && !tabela.getListener().isEmpty()) {
				for(TabelaSimbolosListener l : tabela.getListener()) {
					valorRegua = l.simboloNaoLocalizado(simbolo);
				}
			} else {
				valorRegua = tmp.get(simbolo.toLowerCase());
				if(valorRegua instanceof ComponenteValor) {
					valorRegua = ((ComponenteValor) valorRegua).getValorOriginal();
				}
			}
		}

		return valorRegua;
	}

   /**
    * Keeps only the time of day. Formatting to HH:mm:ss and parsing back yields a Date on the
    * epoch day in the default time zone, so getTime gives milliseconds since that day's start,
    * shifted by the zone offset. In UTC, 01:00:00 becomes 3,600,000; the date and any milliseconds
    * are dropped. A parse failure returns 0, and the argument must be a Date.
    */
   public Float parserDataParaReferencial(Object o){
      SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
      String horaFormatada = dateFormat.format((Date) o);
      try {
         Date hora = dateFormat.parse(horaFormatada);
         Long z = hora.getTime();
         return z.floatValue();
      } catch (ParseException e) {
         e.printStackTrace();
         return (float) 0.0;
      }
   }

    public String getOrigem() {
        return dono == null ? "" : dono.getOrigem();
    }
   
   public String getExpressao() {
      return dono == null ? "" : dono.getExpressao();
   }

    public String getStringValor() {
        return valor == null ? "" : valor.toString();
    }

    public boolean imprimir() {
        return dono != null && dono.getImprimir();
    }

    /**
     * With an owner, emptiness depends only on whether the owner names a source symbol, not on the
     * current value.
     */
    public boolean vazio() {
        return dono != null ? dono.getOrigem() == null : valor == null;
    }

    public boolean removerVazio() {
        return false;
    }
   
   @Override
   public void setRemoverVazio(boolean valor) {
   }

    public boolean salvarParcialmente() {
        return true;
    }

    public List<String> getLigacoes() {
        return new ArrayList<String>();
    }

    public int getAlinhamentoHorizontal() {
        return 0;
    }
    public void setAlinhamentoHorizontal(int alinhamento) {
    }

    public Componente getDono() {
        return dono;
    }

    public Rectangle getDimensoes() {
        return dono == null ? new Rectangle() : dono.getDimensoes();
    }

    public String getNome() {
        return dono == null ? "" : dono.getNome();
    }

    public void setDimensoes(Rectangle rec) {
        if (dono != null) {
            dono.setDimensoes(rec);
        }
        // The owner and the Swing bounds are updated together so the stored layout and the
        // position on screen match.
        setBounds(rec);
    }

    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda, topo, largura, altura));
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        int width = getWidth();
        int height = getHeight();
        int y = height / 2;
        // Without an owner nothing configures the ruler, so the whole area is filled red.
        if (dono == null) {
            g2.setColor(Color.red);
            g2.fillRect(0, 0, getWidth(), getHeight());
        } else {
            ValoresReferencia valores = dono.getValoresDeReferencia();
            AtributosRegua atributosAlterado = dono.getAtributosAlterado();
            AtributosRegua atributosNormal = dono.getAtributosNormal();
            AtributosReguaMedia atributosReguaMedia = dono.getAtributosReguaMedia();
            
            g2.setColor(dono.getCorDeFundo());
            g2.fillRect(0, 0, getWidth(), getHeight());
            
            // Owner type 1 is the average ruler: a gradient bar or fixed coloured bands, each with
            // a cursor for the expression result. Any other type draws the range line.
            if(dono.getTipoRegua() == 1){
               if(atributosReguaMedia.getTipoPreenchimento().equals("Degrad\u00ea")){
                  Color[] cores = new Color[atributosReguaMedia.getAtributosReguas().size()];
                  // Colour stops sit at (i+1)/n. With four bands they are 0.25, 0.5, 0.75 and 1.0,
                  // so the first colour is solid up to a quarter of the width.
                  float[] dist = new float[atributosReguaMedia.getAtributosReguas().size()];
                  float parteLargura = 1F / (float)atributosReguaMedia.getAtributosReguas().size();
                  
                  for (int i = 0; i < atributosReguaMedia.getAtributosReguas().size(); i++) {
                     cores[i] = atributosReguaMedia.getAtributosReguas().get(i).getCor();
                     dist[i] = ((i + 1) * parteLargura);
                  }
                  
                  // With no colours configured, the gradient is skipped and the bar uses the paint
                  // already set. A single colour fills the bar as a solid colour.
                  if(cores.length > 1){
                     g2.setPaint(new LinearGradientPaint(0, 0, width, height, dist, cores));
                  } else if(cores.length == 1){
                     g2.setColor(cores[0]);
                  }
                  
                  // The bar leaves a 5-pixel margin above and below it, while the cursor drawn
                  // later spans the full height.
                  g2.fillRect(0, 5, width, height - 10);
                  
                  String minimo = atributosReguaMedia.getMinimo().toString().replace(".", ",");
                  String maximo = atributosReguaMedia.getMaximo().toString().replace(".", ",");
                  
                  if(valores != null){
                     // The ruler's minimum and maximum are written as four values (min, min, max,
                     // max), so the normal range covers the whole bar. They go into the object the
                     // owner returned, or into a new one when the owner had none.
                     valores.setValores(new String[]{minimo, minimo, maximo, maximo});
                  } else{
                     valores = ValoresReferencia.novaInstancia(1, "#####");
                     valores.setValores(new String[]{minimo, minimo, maximo, maximo});
                  }
                  
                  if (valores != null && !valores.zero() && !valores.invalido()) {
                     float[] vlrs = dono.converteValores(valores);
                     // Full span of the bar; a min of 0 and a max of 10 give 10.
                     float dist2 = vlrs[3] - vlrs[0];
                     Object resultado = executarExpressao();
                     if(resultado != null) {
                           // A non-numeric result marks 0, while a null result keeps the value
                           // that atualizar computed.
                           valor = resultado instanceof Number ? new Float(resultado.toString()).floatValue() : 0F;
                           dono.setResultadoExpressaoMedia(valor.toString());}
                     minimo = minimo.replace(",",".");
                     maximo = maximo.replace(",",".");
                     if(minimo.matches("\\-?\\d+(\\.\\d+)?") && maximo.matches("\\-?\\d+(\\.\\d+)?")) {
                        // The cursor is drawn only when the value lies within min..max inclusive;
                        // outside that range nothing is marked.
                        if ((valor != null && (valor >= new Float(minimo))) && (valor <= new Float(maximo))) {
                           // The position is scaled to the width and then clamped: below 1 it goes
                           // to 0, beyond width-3 it goes to width-3, otherwise it moves one pixel
                           // left. Width 200, min 0, max 10 and value 5 give 100, then 99.
                           int pos = (int) (width * (valor - vlrs[0]) / dist2);
                           pos = (pos < 1) ? 0 : pos > width - 3 ? width - 3 : pos - 1;
                           g2.setColor(atributosReguaMedia.getCorMedia());
                           // A configured width of 0 or less falls back to 5 pixels. The cursor is
                           // then shifted left so it ends inside the bar.
                           int larguraCursor = atributosReguaMedia.getLarguraMedia() <= 0 ? 5 : atributosReguaMedia.getLarguraMedia();
                           pos = (larguraCursor + pos) >= width ? width - larguraCursor : pos;
                           g2.fillRect(pos, 0, larguraCursor, height);
                        }
                     } else {
                        // Non-numeric bounds show an error dialog and stop painting, and this
                        // happens on each paint while the configuration stays invalid.
                        Funcoes.mensagem(Laboratorio.getInstancia(), "Valores mínimo e/ou máximo invalidos. Verifique a configuração da régua média.", Funcoes.MENSAGEM_ERRO);
                        return;
                     }
                  
                  } else {
                     // With no usable reference values only a centre line is drawn.
                     g2.drawLine(0, y, width - 1, y);
                  }
               } else{
                  // Heights of 10 or less become 15, so the band strip, drawn 10 pixels shorter,
                  // keeps a positive height of 5.
                  height = height <= 10 ? 15 : height;
                  ReguaReferencial.paintReguaFixa(g2, width, height - 10, atributosReguaMedia);
                  
                  Object resultado = executarExpressao();
                  if(resultado != null) {
                        valor = resultado instanceof Number ? new Float(resultado.toString()).floatValue() : 0F;
                        dono.setResultadoExpressaoMedia(valor.toString());
                        
                        String minimo = atributosReguaMedia.getMinimo().toString().replace(",",".");
                        String maximo = atributosReguaMedia.getMaximo().toString().replace(",",".");
                      
                        float valormin = 0F;
                        float valormax = 0F;
                        // Holds a start fraction and an end fraction of the width for each band,
                        // at indices 2i and 2i+1.
                        float[] dist = ReguaReferencial.getPosicoesReguaFixa(atributosReguaMedia);
                        // Finds the band whose inclusive start..end range contains the value. When
                        // bands overlap the last match wins, and its bounds and fractions are
                        // kept.
                        for (int i = 0; i < atributosReguaMedia.getAtributosReguas().size(); i++) {
                           AtributosReguaMediaCores atrib = atributosReguaMedia.getAtributosReguas().get(i);
                           if((valor != null && (valor >= new Float(atrib.getValorInicial().replace(",",".")))) && (valor <= new Float(atrib.getValorFinal().replace(",",".")))) {
                              minimo = atrib.getValorInicial().replace(",",".");
                              maximo = atrib.getValorFinal().replace(",",".");
                              valormin = dist[i*2];
                              valormax = dist[(i*2) + 1];
                           }
                        }
                        
                        // If no band matches, both fractions stay 0 and the cursor is skipped;
                        // negative fractions are skipped too.
                        if(valormax < 0 || valormin < 0 || valormin == valormax){
                           return;
                        }
                        float dist2 = new Float(maximo) - new Float(minimo);
                        // Band edges in pixels; width 300 with fractions 0.2 and 0.5 gives 60 and
                        // 150.
                        int min = (int) (width * valormin);
                        int max = (int) (width * valormax);

                        if(minimo.matches("\\-?\\d+(\\.\\d+)?") && maximo.matches("\\-?\\d+(\\.\\d+)?")) {
                           if (valor != null) {
                              int larguraCursor = atributosReguaMedia.getLarguraMedia() <= 0 ? 5 : atributosReguaMedia.getLarguraMedia();
                              // A first estimate within the band, replaced by the branches below
                              // when the value equals a band bound or lies strictly inside the
                              // band.
                              int pos = (int) (max * (valor - new Float(minimo)) / dist2);
                              // A value equal to the band's end sits at the band's right edge,
                              // pulled left if the cursor would overflow the width.
                              if(valor.equals(new Float(maximo))){
                                 pos = max;
                                 pos = (larguraCursor + pos) >= width ? width - larguraCursor : pos;
                              } else if(valor > new Float(minimo) && valor < new Float(maximo)){
                                 // Inside a band the position is measured against the whole ruler
                                 // range, not the band. Min 0, max 100 and value 37 give the
                                 // fraction 0.37, so width 300 puts the cursor at 111. If the
                                 // cursor would reach the band's right edge it moves to start
                                 // there, and it is then kept within the width.
                                 float intervalo = atributosReguaMedia.getMaximo().floatValue() - atributosReguaMedia.getMinimo().floatValue();
                                 Float diferencaValorFinal = valor - atributosReguaMedia.getMinimo().floatValue();
                                 float posicaoInicial = Float.parseFloat(decfor.format(diferencaValorFinal / intervalo).replace(",", "."));
                                 pos = (int)(posicaoInicial * width);
                                 pos = (larguraCursor + pos) >= max ? max : pos;
                                 pos = (larguraCursor + pos) >= width ? width - larguraCursor : pos;
                              } else if(valor.equals(new Float(minimo))) {
                                 // A value equal to the band's start sits at the band's left edge.
                                 pos = min;
                              }

                              g2.setColor(atributosReguaMedia.getCorMedia());
                              g2.fillRect(pos, 0, larguraCursor, height);
                           }
                        } else {
                           Funcoes.mensagem(Laboratorio.getInstancia(), "Valores mínimo e/ou máximo invalidos. Verifique a configuração da régua média.", Funcoes.MENSAGEM_ERRO);
                           return;
                        }
                  }
               }
                  
            } else{
               // vlrs[0] and vlrs[3] map to the two ends and vlrs[1] and vlrs[2] to the ticks. The
               // outer parts use the altered style and the middle part the normal style. Values 0,
               // 20, 80 and 100 on width 200 put the ticks at 40 and 160.
               if (valores != null && !valores.zero() && !valores.invalido()) {
                  float[] vlrs = dono.converteValores(valores);
                  float dist = vlrs[3] - vlrs[0];
                  int min = (int) (width * (vlrs[1] - vlrs[0]) / dist);
                  int max = (int) (width * (vlrs[2] - vlrs[0]) / dist);
                  atributosAlterado.aplicarAtributos(g2);
                  g2.drawLine(0, y, min, y);
                  g2.drawLine(max, y, width - 1, y);
                  atributosNormal.aplicarAtributos(g2);
                  g2.drawLine(min, y, max, y);
                  g2.setStroke(Constantes.SOLIDO);
                  g2.drawLine(min, 2, min, height - 3);
                  g2.drawLine(max, 2, max, height - 3);
                  if (valor != null) {
                     // Same clamping as the average ruler, so values outside the range still show
                     // at the nearest end. The marker is 3 pixels wide and covers the middle half
                     // of the height.
                     int pos = (int) (width * (valor - vlrs[0]) / dist);
                     pos = (pos < 1) ? 0 : pos > width - 3 ? width - 3 : pos - 1;
                     y = height / 4;
                     g2.setColor(Color.black);
                     g2.fillRect(pos, y, 3, height - y * 2);
                  }
                  // The colour left here (the altered colour, or red in the other branch) is the
                  // one the end borders below use.
                  g2.setColor(atributosAlterado.getCor());
               } else {
                  g2.setColor(Color.red);
                  g2.setStroke(Constantes.SOLIDO);
                  g2.drawLine(0, y, width - 1, y);
               }
                  // End borders are drawn on both sides whether or not the reference values were
                  // usable.
                  g2.drawLine(0, 0, 0, height - 1);
                  g2.drawLine(width - 1, 0, width - 1, height - 1);
            }
            
            
         }
    }
   
   /**
    * Evaluates the owner's expression against the current symbol table. It needs a non-null owner,
    * which each caller has already checked.
    */
   private Object executarExpressao() {
      Execucao exe = new Execucao(dono.getExpressao(), tabela, 0);
      return exe.resultadoExpressao();
   }

}
