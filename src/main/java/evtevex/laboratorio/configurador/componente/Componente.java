package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.laboratorio.configurador.propriedade.Propriedade;
import evtevex.laboratorio.configurador.selecao.Selecao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;
import java.util.Map;

/**
 * Contract for configurator components: geometry, print flag, persistence as tagged attribute
 * text, and creation of the entry component. Each tag written by getAtributos should be read back
 * by setAtributos and copiarAtributosDe(String).
 */
public interface Componente extends Dimensionavel {

	/**
	 * Type identifier shared by all components.
	 */
	public static final String TIPO = "componente";

	/** Copia atributos de outro componente */
	void copiarAtributosDe(Componente comp);

	/** Copia os atributos de um xml */
	void copiarAtributosDe(String xml);

	/** Coloca o tamanho do componente */
	void setTamanho(Dimension tam);

	/** Pega o tamanho do componente */
	Dimension getTamanho();

	/** Seta a posicao esquerda do componente */
	void setEsquerda(int esq);

	/** Pega a posicao esquerda do componente */
	int getEsquerda();

	/** Seta a posicao topo do componente */
	void setTopo(int top);

	/** Pega a posicao topo do componente */
	int getTopo();

	/** Pega se sera ou nao impresso */
	boolean getImprimir();

	/** Coloca se sera ou nao impresso */
	void setImprimir(boolean imp);

	/** Pega o cursor correto para o componente */
	Cursor getCursor();

	/** Seta o cursor para o componente */
	void setCursor(Cursor cur);

	/**
	 * Width and height setters alongside setTamanho; implementations with auto-size may replace
	 * the width.
	 */
	void setLargura(int largura);

	int getLargura();

	void setAltura(int altura);

	int getAltura();

	/** Pega o valor padrao do componente */
	String getValorPadrao();

	/** Coloca o valor padrao do componente */
	void setValorPadrao(String valor);

	void setLocal(int local);

	int getLocal();

	/** Seta o nome do componente */
	void setNome(String nome);

	/** Pega a fonte do componente */
	Font getFonte();

	/** Coloca a fonte do componente */
	void setFonte(Font font);

	/** Pega a cor da fonte do componente */
	Color getCorDaFonte();

	/** Coloca a cor da fonte do componente */
	void setCorDaFonte(Color cor);

	/** Indica se utiliza o valor anterior do resultado */
	boolean getResultadoAnterior();

	/** Seta se utiliza o valor anterior do resultado */
	void setResultadoAnterior(boolean resulAnterior);

	/** Pega o alinhamento horizontal do texto */
	int getAlinhamentoHorizontal();

	/** Seta o alinhamento horizontal do texto */
	void setAlinhamentoHorizontal(int alinhamento);

	/** Pega o alinhamento vertical do texto */
	int getAlinhamentoVertical();

	/** Seta o alinhamento vertical do texto */
	void setAlinhamentoVertical(int alinhamento);

	/** Pega as propriedades do componente */
	public List<Propriedade> getPropriedades();

	/** Seta o pai do componente - A pagina */
	void setPagina(Pagina pagina);

	/** Atualiza o componente */
	void atualizar();

	/** Seta que esta sendo editado */
	void setEditando(boolean editando);

	/** Seta a selecao */
	void setSelecao(Selecao sel);

	/** Indica se esta sendo editado */
	boolean editando();

	/** Indica se e editavel */
	boolean editavel();

	/** Pega o nome base do componente */
	String getNomeBase();

	/** Pega os atributos do componente */
	String getAtributos();

	/** Seta os atributos do componente */
	void setAtributos(String atr);

	/** Seta as ligacoes */
	void setLigacoes(List<String> ligacoes);

	/** Retorna o compoonente para digitacao */
	Component getComponenteDigitacao(boolean edicao);

	/** Coloca o valor do resultado do componente */
	void setValorResultado(String resultado);

	/** Pega o valor do resultado */
	String getValorResultado();

	/** Seta se o valor foi salvo anteriormente */
	void setSalvoValor(boolean salvo);

	/** Pega se o valor foi salvo anteriormente */
	boolean getSalvoValor();

	/** Seta para remover vazio */
	void setRemoverVazio(boolean remover);

	/** Pega para remover vazio */
	boolean getRemoverVazio();

	/** Coloca o campo para interfaceamento (pega o codigo e atualiza a resposta) */
	void setCampoInterfaceamento(String campo);

	/** Recupera o nome do campo */
	String getCampoInterfaceamento();

	/** Interfaceamento de campos de importacao */

	void setCampoImportacao(ProtocoloCampoImportacao campoImportacao);

	/**
	 * Paired with setCampoImportacao.
	 */
	ProtocoloCampoImportacao getCampoImportacao();

	/**
	 * Tells whether this component may be linked to an import field.
	 */
	boolean isRelacionavelComCampoDeImportacao();

	void prepararRemocao();

	/**
	 * Boxed Integer, so callers can pass null.
	 */
	void setContadorPagina(Integer contadorPagina);

	Integer getContadorPagina();

	 /**
	  * Import fields keyed by name; both shown implementations return the inherited
	  * mapCampoImportacao.
	  */
	 public Map<String, ProtocoloCampoImportacao> getMapCamposImportacao();
}
