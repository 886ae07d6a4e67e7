/*
 * Turns a printable Documento into plain text by laying its text components out on a character
 * grid. Each section (header, result, exam footer, summary, footer) fetches its components through
 * ImpressaoUtil and passes them to converterComponentesParaString. That method groups them into
 * lines by vertical position, sorts each line by horizontal position and pads with spaces to
 * approximate each component's column. Static texts are placed directly, while typed texts are
 * also wrapped to their pane's width. The only shared state is the Documento given to
 * novaInstancia, which supplies the components and the left margin.
 */
package evtevex.laboratorio.resultados;

import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ImpressaoUtil;
import evtevex.laboratorio.impressao.ResultadoNaPagina;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;

import java.awt.Font;
import java.awt.FontMetrics;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class ConteudoTextoResultado {
	private final Documento documentoImpressao;
	/**
	 * The largest gap allowed between the tops of two consecutive components, in getDimensoes
	 * units, for them to share one text line.
	 */
	private static final Integer TOLERANCIA_ENTRE_LINHAS = Integer.valueOf(4);
	
	private ConteudoTextoResultado(Documento documentoImpressao) {
		this.documentoImpressao = documentoImpressao;
	}
	
	public static ConteudoTextoResultado novaInstancia(Documento documentoImpressao) {
		return new ConteudoTextoResultado(documentoImpressao);
	}

	/**
	 * Joins the sections from top to bottom. The exam footer and the summary add nothing when the
	 * Documento turns them off.
	 */
	public StringBuilder getLaudoCompleto() {
		StringBuilder completo = new StringBuilder();
		completo.append(getCabecalho());
		completo.append(getResultado());
		completo.append(getRodapeExame());
		completo.append(getSumario());
		completo.append(getRodape());
		
		return completo;
	}

	public StringBuilder getCabecalho() {
		List<ComponenteImpressao> componentes = ImpressaoUtil.getComponentesImpressao(documentoImpressao.getComponentesCabecalho(), true);
		
		return converterComponentesParaString(componentes);
	}

	public StringBuilder getResultado() {
		// Only page 0's results are read. Every result on that page is flattened into one
		// component list, so they are all laid out together.
		ResultadoNaPagina[] resultado = documentoImpressao.getResultadoNaPagina(0);
		
		List<ComponenteImpressao> componentesImpressao = new ArrayList<ComponenteImpressao>();
		for (int i = 0; i < resultado.length; i++) {
			componentesImpressao.addAll(ImpressaoUtil.getComponentesImpressao(resultado[i].getResultado(), null, true));
		}
		
		return converterComponentesParaString(componentesImpressao);
	}

	public StringBuilder getRodapeExame() {
		StringBuilder textoRodapeExame = new StringBuilder();
		if (documentoImpressao.exibirRodapeExame()) {
			List<ComponenteImpressao> componentes = ImpressaoUtil.getComponentesImpressao(documentoImpressao.getComponentesRodapeExame(), true);
			textoRodapeExame = converterComponentesParaString(componentes);
		}

		return textoRodapeExame;
	}

	public StringBuilder getSumario() {
		StringBuilder textoSumario = new StringBuilder();
		if (documentoImpressao.exibirSumario()) {
			List<ComponenteImpressao> componentes = ImpressaoUtil.getComponentesImpressao(documentoImpressao.getComponentesSumario(), true);
			textoSumario = converterComponentesParaString(componentes);
		}

		return textoSumario;
	}
	
	public StringBuilder getRodape() {
		List<ComponenteImpressao> componentes = ImpressaoUtil.getComponentesImpressao(documentoImpressao.getComponentesRodape(), true);
		
		return converterComponentesParaString(componentes);
	}

	/**
	 * Builds the text one line at a time. Each group from definirOrdemDasLinhas becomes one output
	 * line ending in the platform line separator, with its components sorted left to right and
	 * separated by computed runs of spaces.
	 */
	private StringBuilder converterComponentesParaString(List<ComponenteImpressao> componentes) {
		Map<Integer, List<ComponenteImpressao>> ordenadosPorLinha = definirOrdemDasLinhas(componentes);
		
		StringBuilder textoComponente = new StringBuilder();
		for(Map.Entry<Integer, List<ComponenteImpressao>> linha : ordenadosPorLinha.entrySet()) {
			List<ComponenteImpressao> ordenadosPorColuna = getComponentesOrdenadosPorColuna(linha.getValue());
			
			StringBuilder conteudoLinha = new StringBuilder();
			for (int c = 0; c < ordenadosPorColuna.size(); c++) {
				// Only TextoDigitacao and TextoEstatico pass the filter in
				// getComponentesOrdenadosPorTopo, which is why the cast in the else branch holds.
				if (ordenadosPorColuna.get(c) instanceof TextoDigitacao) {
					TextoDigitacao componente = (TextoDigitacao) ordenadosPorColuna.get(c);
					int qtdeEspaco = calcularPosicaoTextoDigitacao(componente);
					int qtdeEspacoAnterior = qtdeEspaco;
					// After the first component, the first wrapped line's indent is reduced by
					// what the line already holds. Continuation lines keep the full indent because
					// they start again at column zero.
					if (c > 0) {
						qtdeEspacoAnterior = qtdeEspaco - conteudoLinha.toString().length();
					}
					
					// Quebrar linha
					conteudoLinha.append(quebrarLinha(componente, componente.getText(), qtdeEspaco, qtdeEspacoAnterior));
				} else {
					TextoEstatico componente = (TextoEstatico) ordenadosPorColuna.get(c);
					int qtdeEspaco = calcularPosicaoComponente(componente);
					if (c > 0) {
						// When a right-aligned static text is followed by a left-aligned one,
						// twice the current length is subtracted. For example, a column of 30
						// after 12 characters gives 6 spaces instead of 18, and a negative result
						// gives no spaces.
						if (ordenadosPorColuna.get(c - 1) instanceof TextoEstatico && 
							((TextoEstatico) ordenadosPorColuna.get(c - 1)).getHorizontalAlignment() == SwingConstants.RIGHT &&
							componente.getHorizontalAlignment() == SwingConstants.LEFT) {
							qtdeEspaco -= (conteudoLinha.length() * 2);
						} else {
							qtdeEspaco -= conteudoLinha.length();
						}
					}
					
					conteudoLinha.append(gerarEspacos(qtdeEspaco));
					conteudoLinha.append(componente.getTextoSemHTML());
				}
			}
			textoComponente.append(conteudoLinha.toString() + System.lineSeparator());

		}
		return textoComponente;
	}

	/**
	 * Returns an empty string for a zero or negative count, because the loop never runs.
	 */
	private String gerarEspacos(int qtdeEspacos) {
		StringBuilder espaco = new StringBuilder();
		for (int e = 0; e < qtdeEspacos; e++) {
			espaco.append(" ");
		}
		
		return espaco.toString();
	}

	private List<ComponenteImpressao> getComponentesOrdenadosPorColuna(List<ComponenteImpressao> componentesPorLinha) {
		// Sorts by the integer part of the X coordinate. The stream sort is stable, so components
		// with equal X keep their incoming order.
		return componentesPorLinha.stream().sorted(Comparator.comparingInt(componente -> (int) componente.getDimensoes().getX())).collect(Collectors.toList());
	}

	private Map<Integer, List<ComponenteImpressao>> definirOrdemDasLinhas(List<ComponenteImpressao> componentes) {
        List<ComponenteImpressao> organizadosPorTopo = getComponentesOrdenadosPorTopo(componentes);

        Map<Integer, List<ComponenteImpressao>> ordenadosPorLinha = new HashMap<Integer, List<ComponenteImpressao>>();
        List<ComponenteImpressao> componentesPorLinha = new ArrayList<ComponenteImpressao>();
        int numeroLinha = 1;
        for (int c = 0; c < organizadosPorTopo.size(); c++) {
        	int topoAtual = (int) organizadosPorTopo.get(c).getDimensoes().getY();
        	int proximoTopo = -1;
        	if (c + 1 < organizadosPorTopo.size()) {
        		proximoTopo = (int) organizadosPorTopo.get(c + 1).getDimensoes().getY();
        	}

        	if (proximoTopo > -1 && (proximoTopo - topoAtual) <= TOLERANCIA_ENTRE_LINHAS) {
        		componentesPorLinha.add(organizadosPorTopo.get(c));
        	} else {
        		componentesPorLinha.add(organizadosPorTopo.get(c));
        		ordenadosPorLinha.put(numeroLinha, componentesPorLinha);        		
        		componentesPorLinha = new ArrayList<ComponenteImpressao>();
        		numeroLinha++;
        	}
        }
        
        return ordenadosPorLinha;
	}

	private List<ComponenteImpressao> getComponentesOrdenadosPorTopo(List<ComponenteImpressao> componentes) {
		// Keeps only static and typed texts whose imprimir() is true, then orders them by the
		// integer part of their Y coordinate.
		List<ComponenteImpressao> componentesImpressos = componentes.stream().filter(componente -> 
				(componente instanceof TextoEstatico || componente instanceof TextoDigitacao) && 
				componente.imprimir()).collect(Collectors.toList());

        return componentesImpressos.stream().sorted(Comparator.comparingInt(componente -> (int) componente.getDimensoes().getY())).collect(Collectors.toList());
	}

	/**
	 * Converts a static text's position into a column count. The left margin plus an
	 * alignment-dependent X is divided by 5 with half-even rounding, and any result of 1 or less
	 * becomes 1. For example, left alignment with margin 20 and X 83 gives 103 / 5 = 20.6, rounded
	 * to 21. A total of 9 fails posicao / 5 > 1 and gives 1.
	 */
	private int calcularPosicaoComponente(TextoEstatico componente) {
		
		int tamanhoString = componente.getTextoSemHTML().length();
		int posicao = documentoImpressao.getMargemEsquerda();
		switch (componente.getHorizontalAlignment()) {
			case SwingConstants.CENTER:
				int posicaoCentro = componente.getX() + (componente.getWidth() / 2);
				// For centered text, uses X when the center point is at most the text length, and
				// otherwise the center minus twice the text length.
				posicao = posicao + (posicaoCentro <= tamanhoString ? componente.getX() : posicaoCentro - (tamanhoString * 2));
				break;
			case SwingConstants.RIGHT:
				int posicaoDireita = componente.getX() + componente.getWidth();
				// For right-aligned text, uses X when the right edge is at most the text length,
				// and otherwise X minus the text length; for example, X 100 with 10 characters
				// gives 90.
				posicao = posicao + (posicaoDireita <= tamanhoString ? componente.getX() : componente.getX() - tamanhoString);
				break;
			default:
				posicao = posicao + componente.getX();
				break;
		}
		
		BigDecimal posicaoCalculada = BigDecimal.ZERO;
		if (posicao / 5 > 1) {
			posicaoCalculada = new BigDecimal(posicao).divide(new BigDecimal("5"), RoundingMode.HALF_EVEN);
		}

		return posicaoCalculada.compareTo(BigDecimal.ONE) <= 0 ? 1 : posicaoCalculada.intValue();
	}

	/**
	 * Wraps the text to the pane's width using the metrics of an 8-point monospaced font. The
	 * first output line gets qtdeEspacoAnterior leading spaces and every later line gets
	 * qtdeEspaco. The lines are joined with a newline character, not the platform separator.
	 */
	private String quebrarLinha(JTextPane textPane, String conteudo, int qtdeEspaco, int qtdeEspacoAnterior) {
		// "&#xa;" is an encoded newline and becomes a line break here.
		conteudo = conteudo.replace("&#xa;", System.lineSeparator()).replace("\n", System.lineSeparator()).replace("\r\n", System.lineSeparator());
		
        FontMetrics fm = textPane.getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 8));
		
        StringBuilder linha = new StringBuilder();
        StringBuilder conteudoComQuebra = new StringBuilder();
        
        // Each word is put back with one trailing space. In per-character mode no spaces are
        // added, so an unbroken string is cut between characters wherever the width runs out.
        // Empty text ends up as just the leading spaces.
        boolean adicionarEspaco = true;
        String palavras[] = conteudo.split(" ");
        // Texto sem espaços: cada caractere é tratado como uma palavra
        if (palavras.length == 1) {
        	adicionarEspaco = false;
        	palavras = new String[conteudo.length()];
        	for(int i = 0; i < conteudo.length(); i++) {
        		palavras[i] = String.valueOf(conteudo.charAt(i));
        	}
        	
        }
        
        for (int i = 0; i < palavras.length; i++) {
        	if (adicionarEspaco) {
        		linha.append(palavras[i] + " ");
        	} else {
        		linha.append(palavras[i]);
        	}
        	 
        	
        	// Procura o tamanho da próxima palavra. Aqui serve para saber se a próxima palavra dá com o textpane ou não
        	if (palavras.length - i > 1) {
	        	String proximaPalavra = palavras[i + 1];
	            int larguraProximaPalavra = fm.charsWidth(proximaPalavra.toCharArray(), 0, proximaPalavra.length());
	            
	        	// Verifica se a linha contém uma quebra explícita
	            if (linha.toString().contains(System.lineSeparator())) {
		            // Only the first line separator in the accumulated line is handled for each
		            // word: the text before it is emitted, and the rest carries on as the new
		            // line.
		            int quebra = linha.indexOf(System.lineSeparator());
		            String linha1 = linha.substring(0, quebra);
		            String linha2 = linha.substring(quebra + System.lineSeparator().length(), linha.length());
		            
		            conteudoComQuebra.append(linha1 + System.lineSeparator());
		            
		            linha = new StringBuilder();
		            linha.append(linha2);
	            }
	            
	            int larguraCalculada = fm.charsWidth(linha.toString().toCharArray(), 0, linha.toString().length());
	            // Breaks before the next word when its width would push the line past the pane's
	            // width. The check runs only while a next word exists, so the last word is never
	            // measured.
	            if (larguraCalculada + larguraProximaPalavra > textPane.getWidth()) {
	            	conteudoComQuebra.append(linha.toString() + System.lineSeparator());
	            	linha = new StringBuilder();
	            }
        	}
        }

        conteudoComQuebra.append(linha.toString());
        
        StringBuilder bui = new StringBuilder();
        // String.split drops trailing empty strings, so trailing blank lines are lost here.
        String[] conteudoComponente = conteudoComQuebra.toString().split(System.lineSeparator());
        for (int i = 0; i < conteudoComponente.length; i++) {
        	// The first of several lines takes the reduced indent and middle lines take the full
        	// one. The last of several lines takes the full indent with no newline after it. A
        	// single line takes the reduced indent.
        	if (i != (conteudoComponente.length - 1) && i == 0) {
        		bui.append(gerarEspacos(qtdeEspacoAnterior) + conteudoComponente[i] + "\n");
        	} else if (i != (conteudoComponente.length - 1) && i != 0) {
        		bui.append(gerarEspacos(qtdeEspaco) + conteudoComponente[i] + "\n");
        	} else if (conteudoComponente.length > 1 && i != 0){
        		// Último elemento, sem quebra ao final
        		bui.append(gerarEspacos(qtdeEspaco) + conteudoComponente[i]);
        	} else {
        		// Único elemento, sem quebra ao final
        		bui.append(gerarEspacos(qtdeEspacoAnterior) + conteudoComponente[i]);
        	}
        }
		
		return bui.toString();
	}

	/**
	 * Uses the same column calculation as calcularPosicaoComponente, but reads getText() and
	 * getAlinhamentoHorizontal(), whose codes 2 and 3 are checked instead of the Swing constants.
	 */
	private int calcularPosicaoTextoDigitacao(TextoDigitacao componente) {
		  int tamanhoString = componente.getText().length(); 
		  int posicao = documentoImpressao.getMargemEsquerda(); 
		  switch (componente.getAlinhamentoHorizontal()) {
			case 2: // à direita
				int posicaoDireita = componente.getX() + componente.getWidth();
				posicao = posicao + (posicaoDireita <= tamanhoString ? componente.getX() : componente.getX() - tamanhoString);
				break;
			case 3: // centralizado
				int posicaoCentro = componente.getX() + (componente.getWidth() / 2);
				posicao = posicao + (posicaoCentro <= tamanhoString ? componente.getX() : posicaoCentro - (tamanhoString * 2));
				break;
			default:
				posicao = posicao + componente.getX();
				break;
		} 
		  
		BigDecimal posicaoCalculada = BigDecimal.ZERO; 
		if (posicao / 5 > 1) {
			posicaoCalculada = new BigDecimal(posicao).divide(new BigDecimal("5"), RoundingMode.HALF_EVEN); 
		}
		  
		return posicaoCalculada.compareTo(BigDecimal.ONE) <= 0 ? 1 : posicaoCalculada.intValue(); 
	}
	
}
