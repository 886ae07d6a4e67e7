package evtevex.relatorio.editor;

import evtevex.util.TamanhoPersonalizado;

import java.util.ArrayList;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * Classe derivada de {@code MediaSizeName} que encapsula as
 * dimensões de uma página de impressão.
 */
@SuppressWarnings("serial")
public class FormatoPagina extends MediaSizeName
{
	/**
	 * Field initialisers run after super(0), so formatos is filled by getFormatos at construction
	 * time. It is a snapshot of the formats with a registered size at that moment.
	 */
	public FormatoPagina()
	{
		super( 0 );
	}
	
	/**
	 * Contém um vetor com os nomes dos formatos de página existentes.
	 */
	private MediaSizeName[] formatos = this.getFormatos();
	
	/**
	 * O tamanho em milímetros da página.
	 */
	private float[] tamanho = new float[]{ 210f, 297f }; // A4
	
	/**
	 * Obtém o tamanho da página em centímetros.
	 * 
	 * @return um vetor no formato [ 21.0, 29.7 ].
	 */
	public float[] getTamanho()
	{
		// Divide por 10 para converter milímetros em centímetros
		return new float[]{ this.tamanho[0] / 10f, this.tamanho[1] / 10f };
	}
	
	/**
	 * Define um novo tamanho para a página.
	 * 
	 * @param tamanho o vetor do novo tamanho, como [ 21.0, 29.7 ].
	 */
	public void setTamanho( final float[] tamanho )
	{
		// The size is given in centimetres and stored in millimetres: [21.0, 29.7] becomes [210,
		// 297]. The array must have at least two entries.
		this.tamanho = new float[]{ tamanho[0] * 10f, tamanho[1] * 10f }; // Converte para milímetros.
		
		this.validarFormato();
	}
	
	/**
	 * Obtém um objeto que representa o formato da página.
	 * 
	 * @return o formato da página selecionada.
	 */
	public MediaSizeName getFormato()
	{
		return MediaSize.findMedia( this.tamanho[0], this.tamanho[1], MediaSize.MM );
	}
	
	/**
	 * Define um novo formato para a página.
	 * 
	 * @param formato um dos formatos retornados por {@code FormatoPagina.getFormatos()}.
	 */
	public void setFormato( final MediaSizeName formato )
	{
		MediaSize mp = MediaSize.getMediaSizeForName( formato );
		
		// A name with no registered MediaSize leaves the current size unchanged. PERSONALIZADO has
		// one only after validarFormato registered it.
		if( mp != null )
			this.tamanho = mp.getSize( MediaSize.MM );
	}
	
	/**
	 * Obtém um vetor com todos os formatos de página reconhecidos pela plataforma
	 * juntamente com o formato personalizado, representado por {@code TamanhoPersonalizado.PERSONALIZADO}.
	 * 
	 * @return um vetor não ordenado de {@code MediaSizeName}.
	 */
	public MediaSizeName[] getFormatos()
	{
		final ArrayList<MediaSizeName> lista = new ArrayList<MediaSizeName>();
		
		// Only names that have a registered MediaSize are kept.
		MediaSizeName[] msn = (MediaSizeName[]) super.getEnumValueTable();
		
		for( int i = 0; i < msn.length; i++ )
			if( MediaSize.getMediaSizeForName( msn[ i ] ) != null )
				lista.add( msn[ i ] );

		// The custom format is always appended last.
		lista.add( TamanhoPersonalizado.PERSONALIZADO );
		
		return lista.toArray( new MediaSizeName[ lista.size() ] );
	}
	
	/**
	 * Valida o formato da página armazenada na variável {@code this.tamanho}.
	 */
	private void validarFormato()
	{
		// The match uses exact float equality against sizes in millimetres. A size that does not
		// match exactly is registered under PERSONALIZADO. Width and height are swapped when
		// needed, because MediaSize rejects a width larger than the height.
		boolean padrao = false;
		
		// Todos os formatos reconhecidos pela plataforma.
		for( int i = 0; i < this.formatos.length; i++ )
		{
			MediaSize media = MediaSize.getMediaSizeForName( this.formatos[ i ] );
			float[] size = media != null ? media.getSize( MediaSize.MM ) : new float[]{ 0, 0 };
			
			if( size[0] == this.tamanho[0] && size[1] == this.tamanho[1] )
			{
				padrao = true;
				
				break;
			}
		}
		
		// Então é um formato personalizado; registra o seu tamanho.
		if( ! padrao )
		{
			// Ajusta a orientação do papel.
			if( this.tamanho[0] < this.tamanho[1] )
				new MediaSize( this.tamanho[0], this.tamanho[1], MediaSize.MM, TamanhoPersonalizado.PERSONALIZADO );
			else
				new MediaSize( this.tamanho[1], this.tamanho[0], MediaSize.MM, TamanhoPersonalizado.PERSONALIZADO );
		}
	}
}
