/*
 * Parses a slide cache file into SlideInfo objects: a 4-byte slide count, then per slide a 4-byte
 * show sequence, a size-prefixed preview image and a size-prefixed UTF-8 note. GetList decodes
 * each preview at one-third scale and records each record's byte offset; getImage later reopens
 * the file at that offset to decode the full-size picture on first use.
 */
package com.jalsazo.pptsmart.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsazo.pptsmart.Global;
import com.jalsazo.pptsmart.logic.ByteHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SlideInfo {
	
	/**
	 * 对应的文件名
	 */
	private String FileName;
	
	/**
	 * 在文件对应的地址
	 */
	private int Offset;
	
	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}

	public void setOffset(int offset) {
		this.Offset = offset;
	}
	
	/**
	 * 放映顺序
	 */
	private int ShowSequence = 0;

	public int getShowSequence() {
		return ShowSequence;
	}

	public void setShowSequence(int showSequence) {
		this.ShowSequence = showSequence;
	}
	
	/**
	 * 幻灯片预览图
	 */
	private Bitmap PreviewImage;
	
	public Bitmap getPreviewImage() {
		return PreviewImage;
	}

	public void setPreviewImage(Bitmap previewImage) {
		this.PreviewImage = previewImage;
	}

	/**
	 * 幻灯片备注
	 */
	private String Note = "";
	
	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		this.Note = note;
	}
	
	/**
	 * 当前幻灯片的真实图片
	 */
	public Bitmap Image;
	
	public Bitmap getImage() {
		// Caches the result; if the size read is not positive or reading fails, Image stays null
		// and the next call reads the file again.
		if (Image == null) {
			try (FileInputStream fis = new FileInputStream(this.FileName)) {
				
				// Offset + 4 skips this record's 4-byte show-sequence field to reach its
				// preview-size field.
				byte[] PicSizeData = ByteHelper.ReadToByteArray(fis, this.Offset + 4, 4, null);
				int PicSize = ByteHelper.ByteArrayToInt(PicSizeData);
				
				if (PicSize > 0) {
					byte[] PicData = ByteHelper.ReadToByteArray(fis, 0, PicSize, null);
					
					// No inSampleSize here, unlike the preview in GetList, so this decodes at full
					// resolution.
					this.Image = BitmapFactory.decodeByteArray(PicData, 0, PicData.length);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return Image;
	}
	
	public void setImage(Bitmap image) {
		this.Image = image;
	}

	public static List<SlideInfo> GetList(String FileAllName) {
		
		List<SlideInfo> list = new ArrayList<SlideInfo>();
		
		// Uses the name up to its first dot, so "Deck.pptx" maps to Deck in the temp directory.
		String FileName = Global.GetTempFilePath() + FileAllName.split("\\.")[0];
		
		int offset = 0;
		int singlelength = 0;
		
		try (FileInputStream fis = new FileInputStream(FileName)) {
			
			//获取幻灯片数量，4个字节
			int SlideCount = 0;
			byte[] SlideCountData = new byte[4];
			// An empty file leaves SlideCount at 0, so the returned list is empty.
			if (fis.read(SlideCountData) > 0) {
				offset += 4;
				SlideCount = ByteHelper.ByteArrayToInt(SlideCountData);
			}
			
			//循环读取幻灯片信息
			for (int i = 0; i < SlideCount; i++) {
				
				// Advance by the previous record's length: slide 0 at offset 4 with a 100-byte
				// preview and a 10-byte note spans 4+4+100+4+10 = 122 bytes, so slide 1 starts at
				// 126.
				offset += singlelength;
				singlelength = 0;

				SlideInfo si = new SlideInfo();
				
				si.setOffset(offset);
				
				si.setFileName(FileName);
				
				//放映顺序，4个字节
				byte[] ShapeSizeData = new byte[4];
				if (fis.read(ShapeSizeData) > 0) {
					singlelength += 4;
					int ShapeSize = ByteHelper.ByteArrayToInt(ShapeSizeData);
					// Non-positive values leave ShowSequence at its default of 0.
					if(ShapeSize > 0) {
						si.setShowSequence(ShapeSize);
					}
				}
				
				//幻灯片预览图，4个字节的Size
				byte[] PicSizeData = new byte[4];
				if (fis.read(PicSizeData) > 0) {
					singlelength += 4;
					int PicSize = ByteHelper.ByteArrayToInt(PicSizeData);
					if (PicSize > 0) {
						singlelength += PicSize;
						byte[] PicData = ByteHelper.ReadToByteArray(fis, 0, PicSize, null);
						//初始化bitmapfactory用的Options
						BitmapFactory.Options options = new BitmapFactory.Options();
						//设置inSampleSize等于3，将缩小为原来的1/3
						options.inSampleSize = 3;
						si.setPreviewImage(BitmapFactory.decodeByteArray(PicData, 0, PicData.length, options));
					}
				}
				
				//备注信息，4个字节
				byte[] NoteSizeData = new byte[4];
				if (fis.read(NoteSizeData) > 0) {
					singlelength += 4;
					int NoteSize = ByteHelper.ByteArrayToInt(NoteSizeData);
					if (NoteSize > 0) {
						singlelength += NoteSize;
						byte[] NoteData = ByteHelper.ReadToByteArray(fis, 0, NoteSize, null);
						si.setNote(new String(NoteData, "UTF-8"));
					}
				}
				
				list.add(si);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Errors are only printed; slides parsed before the failure are still returned.
			e.printStackTrace();
		}
		
		return list;
	}
}
