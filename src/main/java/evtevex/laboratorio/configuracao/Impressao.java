/*
 * Prints one page per ExameImpressao, in list order. The public imprimir() picks the printer named
 * by the local parameter "impressoraLaudo", or the default print service if that lookup returns
 * null. It builds a portrait page of 21 x 29.7 cm converted to pixels by ScreenUtil, shows the
 * page dialog and passes itself to the job as the Printable. The job then calls print for each
 * page index. Each call draws a page number and a two-line exam header, then renders the
 * components described in that exam's elm_formato text.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Rotulo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

class Impressao implements Printable
{
 /**
  * Page index i prints exames.get(i), so the list's order is the page order.
  */
 private ArrayList<ExameImpressao> exames;
 public Impressao(ArrayList<ExameImpressao> exames)
 {
   try{
     this.exames = exames;
   }
   catch(Exception e)
   {
     ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ImprimirLayoutExame (380)");
   }
 }
  public int print(Graphics graphics, PageFormat pageFormat,int pageIndex) throws PrinterException
  {
    // Page indexes are 0-based. With 3 exams, pages 0 to 2 print and index 3 ends the job. An
    // empty list ends it at page 0.
    if ( pageIndex > exames.size()-1 )
      return Printable.NO_SUCH_PAGE;

    // The clip covers the whole page in device coordinates before the origin is moved to the
    // imageable area's top-left corner.
    graphics.setClip(0,0,(int) pageFormat.getWidth(),(int) pageFormat.getHeight());
    graphics.translate((int) pageFormat.getImageableX(),(int) pageFormat.getImageableY());

    graphics.setColor(Color.black);
    graphics.setFont(new Font("Arial", Font.PLAIN, 10));

    // The page number is 1-based. It is drawn at the pixel equivalent of 18 cm across, on the same
    // baseline (y 50) as the first header line.
    graphics.drawString("Pg: "+ (pageIndex+1 ) , (int) ScreenUtil.getPixelsDeCentimetros(18f) ,50);

    // A rendering failure is only printed, and the page is still reported as existing, so a bad
    // format gives a partly drawn page instead of aborting the job.
    try
    {
    	imprimir(graphics,exames.get( pageIndex));
    }catch(Exception e)
    {
       e.printStackTrace();
    }
    return Printable.PAGE_EXISTS;
  }
  public  void imprimir() throws Exception
  {
    PrintService ps;

    ps = Funcoes.localizarImpressora(ParametrosLocais.getParametro("impressoraLaudo"));

    if(ps == null)
      ps = PrintServiceLookup.lookupDefaultPrintService();

    if(ps != null )
    {
      DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
      PrinterJob job = PrinterJob.getPrinterJob();

     // Cria o formato da pagina
      PageFormat pageFormat = new PageFormat();
      pageFormat.setOrientation(PageFormat.PORTRAIT);
      Paper paper = new Paper();
      paper.setSize(ScreenUtil.getPixelsDeCentimetros(21),ScreenUtil.getPixelsDeCentimetros(29.7f));
      pageFormat.setPaper(paper);

      // If the user cancels, pageDialog returns the format it was given, and printing still goes
      // ahead with it.
      pageFormat = job.pageDialog(pageFormat);
      job.setPrintService(ps);
      job.setPrintable(this,pageFormat);
      job.setCopies(1);
      job.print();
    }
  }
  /**
   * Header lines are drawn at baselines 50 and 65, with a rule at y 70 that is 19 cm wide. The
   * origin is then moved down 70 so that the component bounds in the format count from just below
   * the rule.
   */
  private void imprimir(Graphics g, ExameImpressao exame) throws Exception
  {
    if(exame != null)
    {
      StringBuilder bui = new StringBuilder();
      bui.delete(0,bui.length());
      bui.append("Exame: ").append(exame.exa_codigo);
      bui.append("      Material: ").append(exame.mco_descricao);
      bui.append("      Pagina: ").append(exame.emc_pagina);
      bui.append("      Ordem: ").append(exame.emc_ordem);
      bui.append("      Modelo: ").append(exame.lay_descricao);
      g.setColor(Color.black);
      g.drawString(bui.toString(),0,50);

      bui.delete(0,bui.length());
      bui.append("Nome: ").append(exame.exa_descricao);
      bui.append("      Método: ").append(exame.met_descricao);

      g.drawString(bui.toString(),0,65);

      g.drawLine(0,70,(int) ScreenUtil.getPixelsDeCentimetros(19),70);

      g.translate(0,70);

      imprimirFormato(g,exame.elm_formato);
    }
  }
  /**
   * The format text is read by descending pagina, itens and corpo. Each componente entry names a
   * class in "tipo", which is created reflectively and configured from "atributos". A Rotulo is
   * replaced by its getComponenteDigitacao(false) component.
   */
  private void imprimirFormato(Graphics g,String formato) throws Exception
  {
    ArrayList<Component> comps = new ArrayList<Component>();
  	  Componente comp;
  	  // Localiza a área do corpo...
  	  String tmp = StringUtil.getValor(formato,"pagina");
  	  tmp = StringUtil.getValor(StringUtil.getValor(tmp,"itens"),"corpo");
  	  // Lista os itens do corpo
  	  for(String item: StringUtil.getListValores(tmp,"componente"))
  	  {
  	    comp = (Componente) Class.forName(StringUtil.getValor(item,"tipo")).newInstance();
  	    comp.setAtributos(StringUtil.getValor(item,"atributos"));
  	    comps.add((comp instanceof Rotulo)?comp.getComponenteDigitacao(false) :(Component) comp);
  	  }
  	  ScreenUtil.setMargem(comps,0,5);
  	// Components are painted from last to first, so entries listed earlier end up drawn on top.
  	ListIterator<Component> itr = comps.listIterator (comps.size ());
  	while (itr.hasPrevious ())
  	{
  	  Component c = itr.previous();
      Rectangle rec = c.getBounds();
      // The clip is set to the component's bounds before translating, so after the translate it
      // covers (0,0,width,height) in the component's own coordinates. The reverse translate
      // restores the body origin for the next component.
      g.setClip(rec);
      g.translate(rec.x,rec.y);
      c.paint(g);
      g.translate(-rec.x,-rec.y);
  	}
  }

}
