/*
 * A JLabel that shows "Senha solicitada: <ticket>" in HTML, with an optional withdrawal-date line.
 * When removal is allowed it also draws a close icon near the top-right corner. A click inside
 * that icon's area asks for confirmation, and a YES answer notifies each registered
 * SenhaRemovidaListener. The ticket and date setters rebuild the text, while ocultarData and
 * permitirRemover only take effect on the next rebuild or repaint.
 */
package evtevex.integracao.painelsenhas;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LabelSenhaSolicitada extends JLabel implements MouseListener 
{
	/**
	 * Side length of the square click area tested in mouseClicked.
	 */
	private static final int TAMANHO_ICONE = 16;
	/**
	 * Loaded once at class initialisation and shared by every instance.
	 */
	public static final Image imageFechar = ImagemUtils.carregaImagemEvtevex("fechar_pequeno.gif").getImage();
	public final int diferenca = 15;
	/**
	 * Holds each listener at most once: addSenhaRemovidaListener ignores null and duplicates.
	 */
	private ArrayList<SenhaRemovidaListener> senhaRemovidaListener;
	private String senha;
	private Date dataRetirada;
	private Date dataChamada;
	private boolean ocultarData = false;
	private boolean permitirRemover = true;

	public LabelSenhaSolicitada() 
	{
		senhaRemovidaListener = new ArrayList<>();
		// The label listens to itself, so clicks on the icon are handled in mouseClicked.
		this.addMouseListener(this);
	}
	
	public LabelSenhaSolicitada(boolean ocultarData) 
	{
		this.ocultarData = ocultarData;
		senhaRemovidaListener = new ArrayList<>();
		this.addMouseListener(this);
	}
	
	public void addSenhaRemovidaListener(SenhaRemovidaListener listener) 
	{
		if (null != listener && !senhaRemovidaListener.contains(listener)) 
		{
			senhaRemovidaListener.add(listener);
		}
	}
	
	public void removeSenhaRemovidaListener(SenhaRemovidaListener listener) 
	{
		senhaRemovidaListener.remove(listener);
	}
	
	/**
	 * Example: senha "A012" with a withdrawal date and ocultarData false gives two lines, the
	 * second being the small formatted date. A null senha is appended as "null", and dataChamada
	 * is never used here.
	 */
	private void construirFrase()
	{
		StringBuilder frase = new StringBuilder();
		frase.append("<html>Senha solicitada: <b>");
		frase.append(senha);
		frase.append("</b>");
		if (null != dataRetirada && !ocultarData) 
		{
			frase.append("<br><small>");
			frase.append(Funcoes.formataData("dd/MM/yyyy 'às' HH:mm:ss", dataRetirada));
			frase.append("</small>");
		}
		frase.append("</html>");
		this.setText(frase.toString());
	}

	@Override
	public void paint(Graphics g) 
	{
		// The icon is drawn after the normal label painting so that it lies over the text.
		super.paint(g);
		if (permitirRemover) 
		{
			Graphics2D g2 = (Graphics2D) g;
			RenderingHints qualityHints = new RenderingHints
					(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			qualityHints.put(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);

			// Desenha o ícone de remover no canto superior direito
			g2.drawImage(imageFechar, this.getWidth()-15, 2, null);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) 
	{
		if (permitirRemover) 
		{
			// The hit box starts at width-20 and is 16 pixels square, so for width 200 it covers x
			// 180 to 195 and y 2 to 17.
			Rectangle rec = new Rectangle(e.getComponent().getWidth()-20, 2, TAMANHO_ICONE, TAMANHO_ICONE);
			if (ScreenUtil.contemPonto(new Rectangle[] {rec},
					new Point(e.getX(), e.getY()))) 		
			{

				// The question dialog is owned by the Laboratorio instance, and its answer is
				// compared against the JOptionPane constants.
				int resposta = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja remover a senha?", Funcoes.MENSAGEM_PERGUNTA);
				// Only YES_OPTION notifies the listeners. Any other answer leaves the ticket alone.
				if (resposta == JOptionPane.YES_OPTION) 
				{
					// Listeners are notified in the order they were registered.
					for (SenhaRemovidaListener srl : senhaRemovidaListener) 
					{
						srl.senhaRemovida();
					}
				}
			}
		}
	}

	/**
	 * Only clicks matter, so the remaining MouseListener methods are empty.
	 */
	@Override
	public void mousePressed(MouseEvent e) 
	{
		
	}

	@Override
	public void mouseReleased(MouseEvent e) 
	{
		
	}

	@Override
	public void mouseEntered(MouseEvent e) 
	{
		
	}

	@Override
	public void mouseExited(MouseEvent e) 
	{
		
	}

	public String getSenha() 
	{
		return senha;
	}

	public void setSenha(String senha) 
	{
		this.senha = senha;
		construirFrase();
	}

	public Date getDataRetirada() 
	{
		return dataRetirada;
	}
	
	public void setDataRetirada(Date dataRetirada) 
	{
		this.dataRetirada = dataRetirada;
		construirFrase();
	}
	
	public Date getDataChamada()
	{
		return dataChamada;
	}
	
	public void setDataChamada(Date dataChamada)
	{
		// The text is rebuilt, but since construirFrase ignores dataChamada the visible text does
		// not change.
		this.dataChamada = dataChamada;
		construirFrase();
	}
	
	public boolean isOcultarData() 
	{
		return ocultarData;
	}
	
	/**
	 * Does not rebuild the text; the new value is applied on the next setSenha, setDataRetirada or
	 * setDataChamada call.
	 */
	public void setOcultarData(boolean ocultarData) 
	{
		this.ocultarData = ocultarData;
	}
	
	public boolean isPermitirRemover() 
	{
		return permitirRemover;
	}
	
	/**
	 * Passing true shows the icon and enables click removal. No repaint is requested, so the
	 * change appears at the next paint.
	 */
	public void setPermitirRemover(boolean ocultarBotaoRemover) 
	{
		this.permitirRemover = ocultarBotaoRemover;
	}
}
