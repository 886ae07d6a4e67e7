package evtevex.util;

import evtevex.laboratorio.Laboratorio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * One shared instance lives in Laboratorio.splashAtiva. Each getInstancia call gives it a fresh
 * ThreadMostrar, so mostrar may be called once per getInstancia.
 */
public class SplashMensagem
{
	private ArrayList<ThreadFinalizadaListener> listenerList = new ArrayList<ThreadFinalizadaListener>();
	private ThreadMostrar thread;
	private boolean isFinalizada = false;
	
	public void setFinalizada(boolean isFinalizada)
	{
		this.isFinalizada = isFinalizada;
	}

	/**
	 * Retorna a instância ativa da mensagem (criando-a se necessário),
	 * associada a uma nova ThreadMostrar para o componente pai informado.
	 * Se o componente pai for um ThreadFinalizadaListener, ele passa a ser
	 * o único ouvinte da mensagem.
	 **/
	public static SplashMensagem getInstancia(Component componentPai)
	{
		SplashMensagem splash = null;
		if(Laboratorio.splashAtiva == null)
		{
			splash = new SplashMensagem();
			Laboratorio.splashAtiva = splash;
		}
		else
		{
			splash = Laboratorio.splashAtiva;
			splash.setFinalizada(false);
		}
		
		// Any window still shown by the previous thread is hidden before the new thread takes its
		// place.
		splash.setThreadMostrar(new ThreadMostrar(componentPai));
		
		// Clearing first means a previous parent stops receiving events once another parent takes
		// the instance.
		splash.removerTodosThreadListener();
		if(componentPai != null && componentPai instanceof ThreadFinalizadaListener)
			splash.addThreadListener((ThreadFinalizadaListener)componentPai);
		
		return splash;
	}
	
	private void setThreadMostrar(ThreadMostrar threadMostrar) {
		//Finaliza a janela de mensagem atual (caso ela esteja aberta ainda).
		if(thread != null && thread.isAlive())
			thread.interrupt();
		
		thread = threadMostrar;
	}

	/**
	 * Exibe a janela.
	 **/
	public void mostrar(String text)
	{
		if(thread != null)
		{
			this.fireIniciouExecucao();
			
			setText(text);
			// A thread can only be started once, so a second mostrar on the same instance throws
			// IllegalThreadStateException.
			thread.start();
		}
	}

	/**
	 * Altera o texto da janela.
	 **/
	public void setText(String text)
	{
		if(thread != null)
			thread.setText(text);
	}

	/**
	 * Fecha a janela.
	 **/
	public void apagar()
	{
		if(thread != null)
		{
			this.fireTerminouExecucao();
			
			// The stop runs on a separate thread because interrupt shares a lock with setText, so
			// the caller never waits on it. Listeners are notified before the window closes.
			Thread threadApagar = new Thread()
			{
				public void run()
				{
					SplashMensagem.this.thread.interrupt();
				}
			};
			threadApagar.start();
		}
	}
	
	/**
	 * Uma thread que cuida da abertura e fechamento da janela de mensagem.
	 */
	static class ThreadMostrar extends Thread
	{
		/** A janela de mensagem. Um JDialog. **/
		private JDialog janela;
		private JLabel labelMensagem = new JLabel();
		private JLabel labelIcone = null;

		private Component componentePai;
		private Point posicao;


		private boolean textoAlterado = false;//Informa se houve alteração no texto, de forma que a mensagem exibida deve mudar.
		/**
		 * This makes the first loop pass sleep 1010 ms.
		 */
		private boolean podeDormir = true; //Determina se a thread deve dormir um segundo a mais na primeira iteração.

		private boolean parar = false; //Determina se a thread deverá parar.

		private static final int WIDTH_GIF = 0;
		private static final int HEIGHT_GIF = 32;

		/**
		 * Método construtor
		 */
		public ThreadMostrar(Component componentPai)
		{
			super("thread_mensagem");
			setPriority(Thread.MIN_PRIORITY);
			
			labelMensagem.setHorizontalAlignment(JLabel.CENTER);

			janela = new JDialog((componentPai instanceof Window)
									? (Window)componentPai
										: Laboratorio.getInstancia());
			janela.setUndecorated(true);
			janela.setBackground(Color.white);
			janela.getContentPane().setBackground(Color.white);

			janela.add(labelMensagem, BorderLayout.CENTER);

			if(componentPai != null)
			{
				this.componentePai = componentPai;
				if(!componentePai.isValid())
				{
					Component aux = componentPai.getParent();
					while(aux != null && !aux.isValid())
						aux = aux.getParent();
					if(aux != null)
						janela.setLocationRelativeTo(aux);
					else
						janela.setLocationRelativeTo(Laboratorio.getInstancia());
				}
				janela.setLocationRelativeTo(componentePai);
			}
			else
				janela.setLocationRelativeTo(Laboratorio.getInstancia());
			
			// This point is kept so that setText centres every resized window on it.
			this.posicao = janela.getLocation();
			
			this.setText("Aguarde...");
		}

		public synchronized void setText(String text)
		{
			FontMetrics met = labelMensagem.getFontMetrics(labelMensagem.getFont());
			int width = met.stringWidth(text);
			// This adds 20 px of padding on each side. For text 200 px wide the window is 240 x 42
			// and is placed at (x-120, y-21).
			width = width + (20 * 2);
			int height = 42;
			
			labelMensagem.setText(text);
			labelMensagem.setPreferredSize(new Dimension(width, height));
			labelMensagem.setMinimumSize(new Dimension(width, height));
			janela.setSize(width, height);
			janela.pack();
			
			janela.setLocation((int)(posicao.getX() - (width/2)), (int)(posicao.getY() - (height/2)));
			
			textoAlterado = true;
		}
		
		public void run()
		{
			if(janela != null)
				janela.setVisible(true);
			try
			{
				textoAlterado = true;
				labelMensagem.paintImmediately(labelMensagem.getBounds());
			}catch (Exception e){e.printStackTrace();}

			int i =0;
			try
			{
				// The loop ends when parar is set or Laboratorio.splashAtiva is cleared.
				while(Laboratorio.splashAtiva != null && !parar)
				{
					if(textoAlterado)
					{
						labelMensagem.invalidate();
						labelMensagem.paintImmediately(labelMensagem.getBounds());
						textoAlterado = false;
					}
					sleep(10);
					if(podeDormir)
					{
						sleep(1000);
						podeDormir=false;
					}
				}

				// The window is hidden again every 10 ms until it reports not visible.
				if(janela != null)
					while(janela.isVisible())
					{
						janela.setVisible(false);
						sleep(10);
					}

			}catch (Exception e){}
		}

		/**
		 * This overrides Thread.interrupt without setting the interrupt status, so a sleeping loop
		 * is not woken. It notices parar on its next check, which can take up to about a second on
		 * the first pass.
		 */
		public synchronized void interrupt()
		{
			//Só sinaliza a parada e esconde a janela se ela existir.
			if(janela != null)
			{
				parar = true;
				janela.setVisible(false);
			}
		}
	}
	
	public void addThreadListener(ThreadFinalizadaListener listener)
	{
		// Duplicate listeners are ignored.
		if(listenerList.contains(listener))
			return;
		
		listenerList.add(listener);
	}
	public void removeThreadListener(ThreadFinalizadaListener listener)
	{
		listenerList.remove(listener);
	}
	public void removerTodosThreadListener()
	{
		listenerList.clear();
	}
	private void fireIniciouExecucao()
	{
		for(ThreadFinalizadaListener listener : listenerList)
		{
			listener.threadIniciada(new EventObject(this));
			// This paints the listener now rather than queueing a repaint.
			if(listener instanceof JComponent)
				((JComponent)listener).paintImmediately(((JComponent)listener).getBounds());
		}
	}
	private void fireTerminouExecucao()
	{
		for(ThreadFinalizadaListener listener : listenerList)
		{
			listener.threadFinalizada(new EventObject(this));
			if(listener instanceof JComponent)
				((JComponent)listener).paintImmediately(((JComponent)listener).getBounds());
		}
	}
}
