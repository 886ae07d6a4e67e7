package evtevex.util.impressao.matricial;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Relatorio matricial (layout tipo D): cabecalho e rodape de cada pagina, tamanho da pagina e um
 * bloco de linhas por item, montado pelo formato "detalhe" do layout.
 */
public class Relatorio {

	private String[] cabecalho = new String[0];
	private String[] rodape = new String[0];
	private String detalhe = "";
	private int linhas;
	private int colunas;
	private boolean cupom;
	private ArrayList<String[]> itens = new ArrayList<String[]>();

	/**
	 * True quando o layout nao tem cabecalho, detalhe nem rodape para imprimir.
	 */
	public static boolean vazio(String xml) {
		String tmp = StringUtil.getValor(xml, "cabecalhoRodape");
		return tmp.trim().isEmpty()
				|| (StringUtil.getValor(tmp, "cabecalho").trim().isEmpty() && StringUtil.getValor(tmp, "detalhe").trim().isEmpty()
						&& StringUtil.getValor(tmp, "rodape").trim().isEmpty());
	}

	/**
	 * Le o layout (secao cabecalhoRodape) e resolve cabecalho e rodape com os campos da tabela.
	 */
	public void setCabecalhoRodape(String xml, TableModel tabela) {
		Object[] dados = MapaResolverExpressoesUtil.getCampos(tabela);

		String tmp = StringUtil.getValor(xml, "cabecalhoRodape");
		this.linhas = StringUtil.getInt(tmp, "linhas");
		this.colunas = StringUtil.getInt(tmp, "colunas");
		this.cupom = StringUtil.getBoolean(StringUtil.getValor(tmp, "cupom"));
		this.detalhe = StringUtil.getValor(tmp, "detalhe");
		this.cabecalho = MapaResolverExpressoesUtil.resolverExpressoes(StringUtil.getValor(tmp, "cabecalho"), dados, null, null, true);
		this.rodape = MapaResolverExpressoesUtil.resolverExpressoes(StringUtil.getValor(tmp, "rodape"), dados, null, null, true);
	}

	/**
	 * Adiciona um item resolvendo o detalhe com os valores da linha (nome da coluna e valor).
	 * Deve vir depois do setCabecalhoRodape.
	 */
	public void addItem(Map<String, Object> linha) {
		ArrayList<Object> dados = new ArrayList<Object>();
		if (linha != null) {
			for (Map.Entry<String, Object> e : linha.entrySet()) {
				dados.add(e.getKey());
				dados.add(e.getValue());
			}
		}
		itens.add(MapaResolverExpressoesUtil.resolverExpressoes(detalhe, dados.toArray(), null, null, true));
	}

	public boolean isCupom() {
		return cupom;
	}

	String[][] getItens() {
		return itens.toArray(new String[itens.size()][]);
	}

	int getQuantidadeLinhas() {
		return linhas;
	}

	String[] getCabecalho() {
		return cabecalho;
	}

	String[] getRodape() {
		return rodape;
	}
}
