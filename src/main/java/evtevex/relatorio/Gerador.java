/*
 * Builds a report from an XML layout and a TableModel of data, then either shows it in a preview
 * or sends it to a print service. Every executar overload ends in executar(Relatorio, boolean,
 * boolean, boolean), which stores the report in a field that imprimir later reads. The settings
 * for preview, zoom, parent container and close action are read inside executar, and copias is
 * read when the Relatorio is built, so all of them must be set before executar is called. Printing
 * errors that imprimir catches are shown through ErrorLogger and are not rethrown.
 */
package evtevex.relatorio;

import evtevex.laboratorio.Laboratorio;
import evtevex.relatorio.gerador.Imprimivel;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.TableModel;

public class Gerador implements Imprimivel
{
	/**
	 * Print service that imprimir uses. The numeric constructor sets the system default, which can
	 * be null when no default exists. setImpressora replaces it only on a name match, so with the
	 * String constructor and no match it stays null and imprimir does nothing.
	 */
	private PrintService service;
	/**
	 * When true, executar shows a preview instead of printing. Both constructors start it as
	 * false.
	 */
	private boolean visualizar;
	private Relatorio relatorio;
	private Container pai;
	private float zoom = 1;
	/**
	 * Copied into each Relatorio built from XML; a Relatorio passed in directly keeps its own
	 * count.
	 */
	private int copias = 1;
	/**
	 * Used only when the preview is placed inside pai; a preview in its own window gets a close
	 * action that disposes that window.
	 */
	private Runnable acaoFechar;
	/**
	 * Spool job name for the PrinterJob path; null or blank falls back to a timestamped name.
	 */
	private String tituloImpressao = "";
	/**
	 * casas and round go into the Relatorio constructor; with the String constructor they keep the
	 * defaults 2 and HALF_UP.
	 */
	private int casas = 2;
	private RoundingMode round = RoundingMode.HALF_UP;

	public Relatorio getRelatorio()
	{
		return relatorio;
	}

	/**
	 * Descends from the relatorio value to the bandas value and lists the banda values there.
	 * Returns true for null XML or when that list is empty.
	 */
	public static boolean vazio(String xml)
	{
		if (xml != null)
		{
			xml = StringUtil.getValor(xml, "relatorio");
			xml = StringUtil.getValor(xml, "bandas");
			return StringUtil.getListValores(xml, "banda").isEmpty();
		}
		return true;
	}

	public Gerador(int casas, RoundingMode round)
	{
		service = PrintServiceLookup.lookupDefaultPrintService();
		visualizar = false;
		this.casas = casas;
		this.round = round;
	}

	public Gerador(String nomeImpressora)
	{
		setImpressora(nomeImpressora);
		visualizar = false;
	}

	
	
	/**
	 * Searches only the services that accept the Printable flavor and compares names without
	 * regard to case. The first match wins, and no match leaves the current service unchanged.
	 */
	@Override
	public void setImpressora(String nomeImpressora)
	{

		for (PrintService ps : PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null))
		{
			if (ps.getName().equalsIgnoreCase(nomeImpressora))
			{
				service = ps;
				break;
			}
		}
	}

	public void setPai(Container pai)
	{
		this.pai = pai;
	}

	public void setAcaoFechar(Runnable acaoFechar)
	{
		this.acaoFechar = acaoFechar;
	}

	public void setZoomPreVisualizar(float zoom)
	{
		this.zoom = zoom;
	}

	public void setPreVisualizar(boolean preview)
	{
		this.visualizar = preview;
	}

	public void setCopias(int copias)
	{
		this.copias = copias;
	}

	public void executar(String xml, TableModel dados)
	{
		executar(xml, dados, null, false);
	}

	public void executar(String xml, TableModel dados, boolean exibirModal)
	{
		executar(xml, dados, null, exibirModal);
	}

	public void executar(String xml, TableModel dados, Map<String, Object> variaveis)
	{
		executar(xml, dados, variaveis, false);
	}

	public void executar(String xml, TableModel dados, Map<String, Object> variaveis, boolean exibirModal)
	{
		executar(xml, dados, variaveis, exibirModal, false);
	}

	public void executar(String xml, TableModel dados, Map<String, Object> variaveis, boolean exibirModal,
			boolean gerarRelatorio)
	{

		// A null or whitespace-only layout, or null data, ends the call silently and leaves the
		// stored report untouched.
		if ((xml == null) || (xml.trim().length() == 0) || (dados == null))
		{
			return;
		}

		// inicia a classe de manipulacao com os dados
		final Relatorio rel = new Relatorio(dados, variaveis, casas, round);

		// inicia as configuracoes das bandas e atributos
		rel.setConfiguracao(xml);

		// seta o numero de copias
		rel.setCopias(copias);

		// The layout and copies are applied first and generation runs only on request.
		// imprimirComThread is always true from here, so direct printing happens on a new thread.
		if (gerarRelatorio)
		{
			rel.gerarRelatorio();
		}

		// chama o processo de geracao e impressao
		executar(rel, exibirModal, true, false);
	}

	/**
	 * Same path as the five-argument form, but isColetaWeb is passed on, and when preview is off
	 * it stops any printing.
	 */
	public void executar(String xml, TableModel dados, Map<String, Object> variaveis, boolean exibirModal,
			boolean gerarRelatorio, boolean isColetaWeb)
	{

		if ((xml == null) || (xml.trim().length() == 0) || (dados == null))
		{
			return;
		}

		// inicia a classe de manipulacao com os dados
		final Relatorio rel = new Relatorio(dados, variaveis, casas, round);

		// inicia as configuracoes das bandas e atributos
		rel.setConfiguracao(xml);

		// seta o numero de copias
		rel.setCopias(copias);

		if (gerarRelatorio)
		{
			rel.gerarRelatorio();
		}

		// chama o processo de geracao e impressao
		executar(rel, exibirModal, true, isColetaWeb);
	}

	public void executar(Relatorio relatorio)
	{
		executar(relatorio, false, true, false);
	}

	public void executar(Relatorio relatorio, boolean isGerarPDF)
	{
		executar(relatorio, false, true, isGerarPDF);
	}

	public void executar(Relatorio relatorio, boolean exibirModal, boolean imprimirComThread, boolean isColetaWeb)
	{
		if (relatorio == null)
		{
			return;
		}

		// Stored before the preview is built, because PreVisualizacao receives this object and
		// printing from it goes through imprimir, which reads this field.
		this.relatorio = relatorio;

		if (visualizar)
		{
			final PreVisualizacao preview = new PreVisualizacao(this, relatorio);
			preview.setZoom(zoom);

			// se tem um pai coloca ele la
			if (pai != null)
			{
				// Replaces pai's layout with BorderLayout and puts the preview in its centre.
				pai.setLayout(new BorderLayout());
				pai.add(preview, BorderLayout.CENTER);
				preview.setAcaoFechar(acaoFechar);
			}
			else
			{
				// se nao tem um pai cria uma janela
				final Window frame;
				if (exibirModal)
				{
					// Modal dialog owned by Laboratorio.getInstancia(). setVisible below blocks
					// the caller until the dialog is closed.
					frame = new JDialog(Laboratorio.getInstancia());
					((JDialog) frame).setModal(true);
					((JDialog) frame).getContentPane().setLayout(new BorderLayout());
					((JDialog) frame).getContentPane().add(preview, BorderLayout.CENTER);
					((JDialog) frame).setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				}
				else
				{
					frame = new JFrame();
					((JFrame) frame).setLayout(new BorderLayout());
					((JFrame) frame).add(preview, BorderLayout.CENTER);
					((JFrame) frame).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				}
				preview.setAcaoFechar(new Runnable()
				{
					@Override
					public void run()
					{
						frame.dispose();
					}
				});
				frame.setSize(new Dimension(750, 600));
				frame.setVisible(true);
			}
		}
		else
		{
			// With preview off and isColetaWeb true, nothing is shown or printed, but the report
			// is still stored for a later imprimir call.
			if(!isColetaWeb)
				imprimir(imprimirComThread);
		}
	}

	@Override
	public void imprimir(boolean usarThread)
	{
		// Nothing happens without a service or a stored report.
		if ((service == null) || (relatorio == null))
		{
			return;
		}
		// The local copy keeps the runnable printing this report even if a later executar replaces
		// the field while a thread is still running.
		final Relatorio relatorio = this.relatorio;
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				PrinterJob job = null;
				// Landscape pages skip PrinterJob and go straight to a DocPrintJob of the chosen
				// service as a Printable SimpleDoc. They carry the report's document and printer
				// attribute sets, and any exception becomes a message.
				if (relatorio.getFormatoPagina().getOrientation() == PageFormat.LANDSCAPE)
				{
					DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
					try
					{
						service.createPrintJob().print(
								new SimpleDoc(relatorio, flavor, relatorio.getAtributosDocumento()),
								relatorio.getAtributosImpressora());
					}
					catch (Exception e)
					{
						ErrorLogger.mostraMensagem(null,
								"O documento e atributos não são válidos para o trabalho de impressão.",
								e.getStackTrace());
					}
				}
				else
				{
					try
					{
						job = PrinterJob.getPrinterJob();
						// Seta o nome do trabalho no SPOOL
						if (job != null)
						{
							if (tituloImpressao != null && tituloImpressao.trim().length() > 0)
							{
								job.setJobName(tituloImpressao);
							}
							else
							{
								// The timestamp goes down to milliseconds, so jobs sent one after
								// another get different spool names.
								job.setJobName("Impressao de relatorio - Evtevex - "
										+ Funcoes.formataData("dd_MM_yyyy_HH_mm_ss_SSS", new Date()));
							}
							job.setPrintService(service);
						}
					}
					catch (PrinterException e)
					{
						ErrorLogger.mostraMensagem(null, "Não foi possivel criar serviço de impressão.",
								e.getStackTrace());
					}

					if (job != null)
					{
						try
						{
							// Page format and copy count come from the Relatorio, not from this
							// object's fields.
							job.setPrintable(relatorio, relatorio.getFormatoPagina());
							job.setCopies(relatorio.getCopias());
							job.print();
						}
						catch (PrinterException e)
						{
							ErrorLogger.mostraMensagem(null, "O trabalho de impressão falhou ao iniciar.",
									e.getStackTrace());
						}
					}
				}
			}
		};
		// With usarThread the caller returns at once and printing runs on a new thread; otherwise
		// it runs on the calling thread.
		if (usarThread)
		{
			new Thread(run).start();
		}
		else
		{
			run.run();
		}
	}

	public void setTituloImpressao(String titulo)
	{
		this.tituloImpressao = titulo;
	}

	public Container getPai()
	{
		return pai;
	}
}
