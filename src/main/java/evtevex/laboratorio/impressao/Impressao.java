/*
 * Sends output to a print service chosen by name. The constructor resolves the service through
 * setImpressora. Output can come from a Documento used as a Printable, a Book, or raw PDF bytes
 * printed through PDFBox. Each print method builds its own PrinterJob with a timestamped name,
 * either on a new thread or synchronously. Exceptions are caught and shown through ErrorLogger
 * only when their message is non-empty. Variaveis lists the placeholder names that documents can
 * use.
 */
package evtevex.laboratorio.impressao;

import com.lowagie.text.pdf.PdfWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;

import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.print.Book;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterJob;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class Impressao {

	/**
	 * Stays null when no default or named service is found. A failed name lookup on a later
	 * setImpressora call leaves the previous service in place.
	 */
	private PrintService servicoImpressao;
	
	private PdfWriter writer = null;
	
	/**
	 * Placeholder names available to documents; getVariaveis builds the list from these constants
	 * by reflection.
	 */
	public static class Variaveis {
		public static final String NUMERO_PAGINA = "numeroPagina";
		public static final String NUMERO_PAGINA_INMETRO = "numeroPaginaInmetro";
		public static final String NUMERO_PAGINA_NAO_CERTIFICADOS = "numeroPaginaNaoCertificados";
		public static final String QUANTIDADE_PAGINAS = "quantidadePaginas";
		public static final String QUANTIDADE_PAGINAS_INMETRO = "quantidadePaginasInmetro";
		public static final String QUANTIDADE_PAGINAS_NAO_CERTIFICADOS = "quantidadePaginasNaoCertificados";
		public static final String DATA_IMPRESSAO = "dataImpressao";
		public static final String DATA_ATUAL = "dataAtual";
		public static final String REFERENCIAS_METODO = "referenciasMetodologia";
		public static final String DESCRICAO_SETORES = "descricaoSetores";
		public static final String SOA_EXAMES = "SOAExames";
		public static final String COA_EXAMES = "COAExames";
		public static final String CODIGOS_EXAMES = "codigosExames";
		public static final String INMETRO_PAGINA = "inmetroNaPagina";

		public static String[] getVariaveis() {
			ArrayList<String> vars = new ArrayList<>();
			try {
				// Reading every declared String field with get(null) works because all the
				// constants are static. The result follows getDeclaredFields order, which the JDK
				// does not guarantee to be declaration order.
				Field[] f = Variaveis.class.getDeclaredFields();
				for (int i = 0; i < f.length; i++) {
					if (f[i].getType() == String.class) {
						String variavel = ((String)f[i].get(null));
						//as variaveis de inmetro só são oferecidas para filial do tipo "A"
						if(evtevex.comum.Variaveis.tipoFilialPadrao.equals("A") || (!variavel.contains("numeroPaginaInmetro") && !variavel.contains("quantidadePaginasInmetro")
							&& !variavel.contains("numeroPaginaNaoCertificados") && !variavel.contains("quantidadePaginasNaoCertificados"))){
								// For a filial other than "A", the four Inmetro and
								// não-certificados page number and count names are dropped.
								// numeroPagina and inmetroNaPagina are kept, because neither
								// contains any of the four filtered strings.
								vars.add(variavel);
						}
					}
				}
			} catch (Exception e) {
				// If reflection fails, the returned array holds only the names collected before
				// the exception.
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Impressao.Variaveis: 44");
			}
			return vars.toArray(new String[vars.size()]);
		}
	}

	public Impressao(String nomeImpressora) {
		setImpressora(nomeImpressora);
	}

	public void setImpressora(String nomeImpressora) {
		// Both the blank test and the "Impressora local" comparison ignore surrounding spaces, and
		// the comparison ignores case, so " impressora local " also selects the default service.
		if (nomeImpressora == null || nomeImpressora.trim().length() == 0 || nomeImpressora.trim().equalsIgnoreCase("Impressora local")) {//se o nome da impressora não possui conteúdo
			servicoImpressao = PrintServiceLookup.lookupDefaultPrintService();
		} else {
			if (nomeImpressora != null) {
				localizarImpressora(nomeImpressora);
			}
		}
	}

	/**
	 * Stamps dataImpressao before starting the thread, so the printed date is the time of the
	 * request. Returns at once, and errors surface later from the worker thread. Unlike
	 * imprimirSemThread, an abort that carries a message is shown to the user.
	 */
	public void imprimir(final Documento doc) {
		if (servicoImpressao != null) {
			doc.setVariavel("dataImpressao", new Date());
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						final PrinterJob job = PrinterJob.getPrinterJob();
						job.setPrintService(servicoImpressao);
						job.setJobName("Impressao de requisicao - Evtevex - " + Funcoes.formataData("dd_MM_yyyy_HH_mm_ss", new Date()));
						// The Documento supplies both the drawing and the page format, and its own
						// copy count is used.
						job.setPrintable(doc, doc.getFormatoPagina());
						job.setCopies(doc.getCopias());
						job.print();
					} catch (Exception e) {
						if (!Funcoes.textoVazio(e.getMessage())) {
							ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Impressao: 89");
						}
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Does nothing without a service; otherwise runs imprimirAgrupados on a new thread and returns
	 * immediately.
	 */
	public void imprimirAgrupadosThread(final Book bk, final int copias) {
		if (servicoImpressao != null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					imprimirAgrupados(bk, copias);
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Sets the Book as a Pageable, so each page keeps the Printable and format the Book gave it.
	 * The copy count comes from the caller, not from the pages.
	 */
	public void imprimirAgrupados(Book bk, final int copias) {
		try {
			final PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(servicoImpressao);
			job.setJobName("Impressao de requisicao - Evtevex - " + Funcoes.formataData("dd_MM_yyyy_HH_mm_ss", new Date()));
			job.setPageable(bk);
			job.setCopies(copias);
			job.print();
		} catch (Exception e) {
			if (!Funcoes.textoVazio(e.getMessage())) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Impressao: 89");
			}
		}
	}
	
	/**
	 * Does nothing without a service; otherwise prints the PDF bytes on a new thread and returns
	 * immediately.
	 */
	public void imprimirDocumentThread(final byte[] dados) {
		if (servicoImpressao != null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					imprimirDocument(dados);
				}
			};
			thread.start();
		}
	}
	
	public void imprimirDocument(byte[] dados) {
		if (servicoImpressao != null) {
			// Try-with-resources closes the loaded PDF even when parsing or printing throws.
			try (PDDocument documento = PDDocument.load(dados)) {
			    PrintService servico = servicoImpressao;
			    PrinterJob job = PrinterJob.getPrinterJob();
				job.setJobName("Impressao de requisicao - Evtevex - " + Funcoes.formataData("dd_MM_yyyy_HH_mm_ss", new Date()));
				// PDFPageable is built with automatic orientation, no page border and 288 dpi. No
				// copy count is set, so the job keeps the PrinterJob default.
				job.setPageable(new PDFPageable(documento, Orientation.AUTO, false, 288.0F));
				job.setPrintService(servico);
			    job.print();
			    documento.close();
			} catch (Exception e) {
				if (!Funcoes.textoVazio(e.getMessage())) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Impressao: 89");
				}
			}
		}
	}

	/**
	 * Blocks until the job is handed to the print system. A PrinterAbortException, such as a
	 * cancelled job, is swallowed without any message.
	 */
	public void imprimirSemThread(final Documento doc) {
		if (servicoImpressao != null) {
			doc.setVariavel("dataImpressao", new Date());
			try {
				final PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintService(servicoImpressao);
				job.setJobName("Impressao de requisicao - Evtevex - " + Funcoes.formataData("dd_MM_yyyy_HH_mm_ss", new Date()));
				job.setPrintable(doc, doc.getFormatoPagina());
				job.setCopies(doc.getCopias());
				job.print();
			} catch (PrinterAbortException e) {
				//impressão abortada: nada a exibir
			} catch (Exception e) {
				if (!Funcoes.textoVazio(e.getMessage())) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Impressao: 89");
				}
			}
		}
	}

	/**
	 * Searches only the services that accept Printable data and takes the first one whose name
	 * matches ignoring case. With no match, servicoImpressao is left unchanged and a message names
	 * the printer.
	 */
	private void localizarImpressora(String nomeImpressora) {
		boolean encontrou = false;

		//Localiza a impressora solicitada
		PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
		for (int i = 0; i < services.length; i++) {
			if (services[i].getName().equalsIgnoreCase(nomeImpressora)) {
				servicoImpressao = services[i];
				encontrou = true;
				break;
			}
		}

		if (!encontrou) {
			ErrorLogger.mostraMensagem(null, "A impressora \"" + nomeImpressora + "\" não foi encontrada.", null);
		}
	}

}
