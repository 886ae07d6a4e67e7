/*
 * Turns a generated report into lines of ';'-joined text cells, leaving the file format to
 * subclasses and to the celula hook. carregarPaginas converts each page's printable items into
 * ExportaRelatorio entries, optionally dropping header items. Per page, a subclass then
 * deduplicates and sorts them by top, groups nearby tops into numbered lines, and for each line
 * from 1 to getUltimaLinha sorts its cells by column and joins them with construirLinha.
 */
package evtevex.relatorio.exportacao;

import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.Banda;
import evtevex.relatorio.gerador.item.Expressao;
import evtevex.relatorio.gerador.item.ItemBanda;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Label;
import evtevex.relatorio.gerador.item.Rotulo;
import evtevex.relatorio.gerador.item.Texto;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class ExportaArquivo
{
	public static final String EXTENSAO_CSV = "CSV";
	public static final String EXTENSAO_XLS = "XLS";
	/**
	 * Items whose tops differ by at most this many units from the first item of a line share that
	 * line.
	 */
	protected static final int TOLERANCIA_ENTRE_LINHAS = 4;
	private Banda cabecalho;

	public abstract boolean gerouArquivo(Relatorio relatorio, String pathParaSalvarArquivo, boolean exportaDadosCabecalho) throws Exception;
	
	protected Map<Integer, List<ExportaRelatorio>> carregarPaginas(Relatorio relatorio, boolean exportaDadosCabecalho)
	{
		if (!exportaDadosCabecalho)
		{
			// The header band is read only here, when header items must be dropped, and
			// itemCabecalho is called only in that case.
			cabecalho = relatorio.getCabecalho();
		}
		
		Map<Integer, List<ExportaRelatorio>> paginas = new HashMap<Integer, List<ExportaRelatorio>>();
		for (int p = 0; p < relatorio.getQuantidadePaginas(); p++)
		{
			List<ExportaRelatorio> dadosExportacao = new ArrayList<ExportaRelatorio>();
			List<ItemImpressao> itens = relatorio.getItensDaPagina(p);
			for (ItemImpressao item : itens)
			{
				if (!exportaDadosCabecalho && itemCabecalho(item))
				{
					continue;
				}
				
				ExportaRelatorio er = ExportaRelatorio.converterItemImpressao(item);
				
				// Entries still at top -1 are dropped, which includes any item that isn't one of
				// the four types ExportaRelatorio converts.
				if (er.getTopo() > -1)
				{
					dadosExportacao.add(er);
				}
			}
			
			paginas.put(p, dadosExportacao);
		}
		return paginas;
	}

	private boolean itemCabecalho(ItemImpressao item)
	{
		String nomeItem = getNomeItem(item);
		// An item with an empty name never counts as header; otherwise it matches a header band
		// item by name, ignoring case.
		if (!Funcoes.textoVazio(nomeItem))
		{
			for (ItemBanda ib : cabecalho.getItens())
			{
				if (ib.getNome().equalsIgnoreCase(nomeItem))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	private String getNomeItem(ItemImpressao item)
	{
		if (item instanceof Rotulo)
		{
			Rotulo rotulo = (Rotulo)item;
			return rotulo.getNome();
		}
		else if (item instanceof Texto)
		{
			Texto texto = (Texto) item;
			return texto.getNome();
		}
		else if (item instanceof Label)
		{
			Label label = (Label) item;
			return label.getNome();
		}
		else if (item instanceof Expressao)
		{
			Expressao expressao = (Expressao) item;
			return expressao.getNome();
		}

		return "";
	}

	protected List<ExportaRelatorio> organizarListaPorTopo(List<ExportaRelatorio> dadosExportacao)
	{
		// The HashSet drops entries equal on column, text and top; entries with equal tops keep
		// the set's iteration order after the sort.
		List<ExportaRelatorio> dadosOrdenadosPorTopo = new ArrayList<ExportaRelatorio>(new HashSet<ExportaRelatorio>(dadosExportacao.stream().collect(Collectors.toList())));
		return dadosOrdenadosPorTopo.stream().sorted(Comparator.comparingInt(t -> t.getTopo())).collect(Collectors.toList());
	}
	
	protected List<ExportaRelatorio> definirOrdemDasLinhas(List<ExportaRelatorio> dadosOrdenadosPorTopo)
	{
		int numeroLinha = 1;
		int topoAtual = 0;
		List<ExportaRelatorio> ordenadosPorLinha = new ArrayList<ExportaRelatorio>();
		for (int c = 0; c < dadosOrdenadosPorTopo.size();)
		{
			topoAtual = dadosOrdenadosPorTopo.get(c).getTopo();
			int proximo = c + 1;
			
			// item unico na lista: nao ha proximo para comparar
			if (proximo == dadosOrdenadosPorTopo.size())
			{
				ExportaRelatorio unico = dadosOrdenadosPorTopo.get(c);
				unico.setLinha(numeroLinha);
				ordenadosPorLinha.add(unico);
				break;
			}
			
			while (true)
			{
				// The anchor is appended after the entries that joined its line, so order within a
				// line comes only from ordenarDadosDaMesmaLinha.
				ExportaRelatorio er = dadosOrdenadosPorTopo.get(proximo);
				if (er.getTopo() - topoAtual <= TOLERANCIA_ENTRE_LINHAS)
				{
					er.setLinha(numeroLinha);
					ordenadosPorLinha.add(er);
					
					if (proximo + 1 != dadosOrdenadosPorTopo.size())
					{
						proximo++;
					}
					else
					{
						ExportaRelatorio atual = dadosOrdenadosPorTopo.get(c);
						atual.setLinha(numeroLinha);
						ordenadosPorLinha.add(atual);
						
						c = ++proximo;
						++numeroLinha;
						break;
					}
				}
				else
				{
					ExportaRelatorio atual = dadosOrdenadosPorTopo.get(c);
					atual.setLinha(numeroLinha);
					ordenadosPorLinha.add(atual);
					
					if (proximo + 1 == dadosOrdenadosPorTopo.size())
					{
						// The last entry, too far from the anchor, is placed alone on the next
						// line and proximo passes the end so the loop stops.
						ExportaRelatorio ultimoSozinho = dadosOrdenadosPorTopo.get(proximo++);
						++numeroLinha;
						
						ultimoSozinho.setLinha(numeroLinha);
						ordenadosPorLinha.add(ultimoSozinho);
					}
					
					c = proximo;
					++numeroLinha;
					break;
				}
			}
		}
		return ordenadosPorLinha;
	}
	
	protected Integer getUltimaLinha(List<ExportaRelatorio> ordenadosPorLinha)
	{
		// The highest line number, or the list size (0) when the list is empty, so callers then
		// loop zero times.
		return ordenadosPorLinha.stream().map(ol -> ol.getLinha()).max(Comparator.comparingInt(l -> l)).orElse(ordenadosPorLinha.size());
	}

	protected List<ExportaRelatorio> ordenarDadosDaMesmaLinha(List<ExportaRelatorio> ordenadosPorLinha, int linhaAtual)
	{
		List<ExportaRelatorio> dadosNaMesmaLinha = ordenadosPorLinha.stream()
						.filter(l -> l.getLinha() == linhaAtual)
						.collect(Collectors.toList());

		return dadosNaMesmaLinha.stream()
						.sorted(Comparator.comparingInt(d -> d.getColuna()))
						.collect(Collectors.toList());
	}
	
	protected StringBuilder construirLinha(List<ExportaRelatorio> dadosNaMesmaLinha)
	{
		StringBuilder linhaArquivo = new StringBuilder();
		for (ExportaRelatorio linha : dadosNaMesmaLinha)
		{
			// Entries whose text Funcoes.textoVazio reports empty add no cell, so no empty ';'
			// slot is left for them.
			if (!Funcoes.textoVazio(linha.getTexto()))
			{
				// Each non-empty text is followed by ';', so the line ends with one extra
				// separator. Non-breaking spaces are removed. The CSV quotes a text that holds a ';'
				// (celula), while in the XLS a ';' inside a text splits it into more cells.
				linhaArquivo.append(celula(linha.getTexto().replace("\u00A0", ""))).append(";");
			}
		}
		return linhaArquivo;
	}

	protected String celula(String texto)
	{
		// Subclasses override this to escape a cell; here the text passes unchanged.
		return texto;
	}
	
	public static ExportaArquivo getExportadorPorExtensao(String extensao)
	{
		ExportaArquivo exportaArquivo = null;
		
		// Any extension other than exactly "CSV" (case-sensitive) yields the XLS exporter.
		exportaArquivo = extensao.equals(EXTENSAO_CSV) ? new ExportaCSV() : new ExportaXLS();
		
		return exportaArquivo;
	}
}
