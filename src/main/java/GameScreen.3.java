import javax.microedition.lcdui.Graphics;
import cylalio.mobile.MobileUtil;
import cylalio.mobile.nokia.n6280.GameCanvasBase;

public final class GameScreen extends GameEngine implements ConstantTables
{
  SpriteSet drawer;

  int corners[][] = new int[4][2];
  int cornerFrames[][][] = new int[3][4][2];
  int frameDelays[] = new int[3];
  int frameX[] = new int[3];
  int frameY[] = new int[3];
  int frameSpeed[] = new int[3];
  int cursorX;
  int chargeLevel;

  int lastItemIndex;

  public boolean animating;
  public boolean animDone;


  private void drawScene(Graphics g)
  {
    if(state == 9) //debug screen
    {
      g.setClip(0, 0, screenWidth + 10, (screenHeight + 10));
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, screenWidth + 10, (screenHeight + 10));
      drawer.drawFrame(g, null, 0, 0, 22, 0, 0);
    } else if(ready) {
      g.setColor(0x0);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.fillRect(0, 0, screenWidth, screenHeight);
      drawer.drawFrame(g, null, 0, 0, 5, 0, level);
      drawer.drawFrame(g, null, 0, 0, 5, 10, 0);
      return;
    }
    else {
        if(g != null)
        {
        	g.setColor(0, 0, 0);
        	g.setClip(0, 0, screenWidth, screenHeight);
        	g.fillRect(0, 0, screenWidth, screenHeight);
        }


      switch(state)
      {
        case 0:
        case 1:
        case 2:
        case 20:
        case 22:
            if(recordTotal == 23)
              recordTotal = 0;
            else
              recordTotal = 99;


            if(pendingPoints[3] < 0)
            {
              pendingPoints[3] *= -1;
              selectedIndex = 0;
              if(comboFlags[0] || comboFlags[1] || comboFlags[2]) bonus = combo;
              else
                combo = 1;
            }

            if(selectedIndex >= 0)
            {
              if(selectedIndex == 0)
              {
                selectedIndex++;
                GameCanvasBase.vibrationEnabled = true;
                startVibration(200);
              }
              else if(selectedIndex == 1)
              {
                if(comboFlags[0] || comboFlags[1] || comboFlags[2])
                  combo = bonus;
                else
                  combo = 0;

                selectedIndex = 2;
              }
            }
            else
              selectedIndex = -1;

            drawer.drawFrame(g, null, 0, 0, 5, 0, level);

            recordTotal = 1;

            for(int k = 0; k < maxAmmo; k++)
            {
              if((drawOrder[k] >= 0) && (drawOrder[k] < 9))
              {
                int j = drawOrder[k];
                if((sprites[j].status != 0) &&
                   (sprites[j].anim[0] + ((sprites[j].width / 3) * 2) >=
                      (patternBounds[tilePattern][0] + touchY)) &&
                   (sprites[j].anim != null))
                {
                    if(SpriteSet.isSpriteFinished(sprites[j].anim) &&
                        (sprites[j].status == 1))
                    {
                      sprites[j].anim = drawer.createSpriteSized(0, 0, 12 +
                              sprites[j].kind,
                              0,
                              1, 0, -1, 1, 4);
                    }
                    sprites[j].anim[0] = (short) sprites[j].posY;
                    sprites[j].anim[1] = (short) sprites[j].posX;

                    if(sprites[j].hitActive)
                    {
                      if((sprites[j].kind < 5) ||
                         (!sprites[j].exploded)) {
                        for(int idx = 2; idx >= 0; idx--)
                        {
                          if(sprites[j].damageText[idx][0] != 0)
                          {
                            if(idx == 0)
                            {
                              sprites[j].damageText[idx][0] = midpoint(sprites[j].damageText[idx][0],
                                            sprites[j].damageText[idx][2]);
                              byte buf[] = String.valueOf(sprites[j].damageValue).getBytes();
                              for(int nDrawX = 0; nDrawX < buf.length; nDrawX++)
                              {
                                buf[nDrawX] -= 48;
                                drawer.drawFrame(g, null, sprites[j].damageText[idx][0],
                                          sprites[j].damageText[idx][1] +
                                          (nDrawX * digitSpacing), 4,
                                          5, buf[nDrawX]);
                              }
                            }
                            else if(sprites[j].damageText[idx][0] !=
                                     sprites[j].damageText[idx - 1][0])
                            {
                              sprites[j].damageText[idx][0] = midpoint(sprites[j].damageText[idx][0],
                                            sprites[j].damageText[idx][2]);
                              byte buf2[] = String.valueOf(sprites[j].damageValue).getBytes();
                              for(int nDrawX2 = 0; nDrawX2 < buf2.length; nDrawX2++)
                              {
                                buf2[nDrawX2] -= 48;
                                drawer.drawFrame(g, null, sprites[j].damageText[idx][0],
                                          sprites[j].damageText[idx][1] +
                                          (nDrawX2 * digitSpacing), 4,
                                          5, buf2[nDrawX2]);
                              }
                            }
                          }
                        }

                        drawer.useClipRect = true;
                        if(!emitters[j].visible)
                          emitters[j].updateAndDraw(g, 1,
                                                    12 + sprites[j].kind,
                                                    0, 0, 0);
                        drawer.useClipRect = false;


                        if(sprites[j].hasOverlay) {
                          if(sprites[j].overlayAnim != null)
                            drawer.drawSprite(g, sprites[j].overlayAnim);

                          if(tilePattern == 1)
                            sprites[j].overlayAnim = null;
                        }
                        g.setColor(0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                      }
                      else {
                        drawer.useClipRect = true;
                        if(!emitters[j].visible)
                          emitters[j].updateAndDraw(g, 2,
                                  12 + sprites[j].kind, 0, 0, 0);
                        drawer.useClipRect = false;
                      }

                    }

                    if(sprites[j].stunned)
                    {
                      if(sprites[j].anim[6] != -1)
                      {
                        drawer.drawFrame(g, null, sprites[j].posY,
                                   sprites[j].posX,
                                   12 + sprites[j].kind,
                                   sprites[j].anim[3],
                                   drawer.currentFrame(sprites[j].anim,
                                             sprites[j].anim[6]));
                      }
                      else
                      {
                        drawer.drawFrame(g, null, sprites[j].posY,
                                   sprites[j].posX,
                                   12 + sprites[j].kind,
                                   sprites[j].anim[3], 0);
                      }

                      drawer.drawSprite(g, sprites[j].stunAnim);
                    }
                    else if((sprites[j].kind < 5) ||
                             (!sprites[j].exploded))
                    {
                      drawer.drawSprite(g, sprites[j].anim);
                    }
                }

                if(pendingPoints[0] < 0)
                  pendingPoints[0] = 0;
              }
            }

            recordTotal = 2;

            if(sprite.hasOverlay && (sprite.damageValue != 0))
            {
              sprite.damageText[0][0] = midpoint(sprite.damageText[0][0], sprite.damageText[0][2]);
              byte buf6[] = String.valueOf(sprite.damageValue).getBytes();
              for(int nDrawX6 = 0; nDrawX6 < buf6.length; nDrawX6++)
              {
                buf6[nDrawX6] -= 48;
                drawer.drawFrame(g, null, sprite.damageText[0][0],
                          sprite.damageText[0][1] + (nDrawX6 * digitSpacing),
                          4, 5, buf6[nDrawX6]);
              }

              if(sprite.damageText[0][0] == sprite.damageText[0][2])
                sprite.damageValue = 0;
            }


            if(state == 2)
              drawer.drawSprite(g, colBuffer);
            else
            {
              switch(menuScreen)
              {
              case 0:
                recordTotal = 4;
                if(pressed)
                {
                  switch(tilePattern)
                  {
                  case 0:
                    drawer.drawSpriteAt(g, colBuffer, 0,
                           (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay = slotTable[slotIndex(tilePattern)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > 
                       intDelay))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(colBuffer[3] == 2)
                      drawer.drawSprite(g, tileMap[0]);

                    break;
                  case 1:
                  case 2:
                    drawer.drawSpriteAt(g, colBuffer, 0,
                          (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay2 = slotTable[slotIndex(tilePattern)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > 
                       intDelay2))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(colBuffer[3] == 2)
                    {
                      tripleGrid[0][0][0] = stepToward(tripleGrid[0][0][0],
                                    tripleGrid[0][1][0]);
                      tripleGrid[0][0][1] = offsetToward(tripleGrid[0][0][1],
                                    tripleGrid[0][1][1], 2);
                      tileMap[0][0] = (short)tripleGrid[0][0][0];
                      tileMap[0][1] = (short)tripleGrid[0][0][1];
                      drawer.drawSprite(g, tileMap[0]);
                    }
                    break;
                  case 3:
                    drawer.drawSpriteAt(g, colBuffer, 0,
                          (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay3 = slotTable[slotIndex(tilePattern)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay3))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(colBuffer[3] == 2)
                    {
                        for(int nIndex = 0; nIndex < 3; nIndex++)
                        {
                          if(!SpriteSet.isSpriteFinished(tileMap[nIndex]))
                          {
                            if(nIndex == 0)
                              drawer.drawSprite(g, tileMap[nIndex]);
                            else
                            {
                              if(SpriteSet.isSpriteFinished(
                                     tileMap[nIndex - 1]))
                              {
                                drawer.drawSprite(g, tileMap[nIndex]);
                              }
                            }
                          }
                          else if(hits == nIndex)
                          {
                            hits++;
                            clearMarks();
                          }
                        }
                    }

                    break;
                  case 4:
                    drawer.drawSpriteAt(g, colBuffer, 0,
                          (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay4 = slotTable[slotIndex(tilePattern)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay4))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);
                    }
                    else if(colBuffer[3] == 2)
                    {
                      tripleGrid[0][0][0] = stepToward(tripleGrid[0][0][0],
                                    tripleGrid[0][1][0]);
                      tripleGrid[0][0][1] = offsetToward(tripleGrid[0][0][1],
                                    tripleGrid[0][1][1], 2);
                      tileMap[0][0] = (short)tripleGrid[0][0][0];
                      tileMap[0][1] = (short)tripleGrid[0][0][1];
                      drawer.drawSprite(g, tileMap[0]);
                    }
                    break;
                  case 5:
                    drawer.drawFrame(g, null, 0, 0, 5, 9, 0);

                    drawer.drawSpriteAt(g, colBuffer, 0,
                          (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));

                    int intDelay5 = slotTable[slotIndex(tilePattern)][3] * 100;

                    if((colBuffer[3] == 1) &&
                       (System.currentTimeMillis() - timers[1] > intDelay5))
                    {
                      colBuffer = drawer.createSprite(0, 0,
                          10, 2, 1, 0, -1, 1);

                      if(!musicOn)
                        startShake(1);

                    }
                    else if(colBuffer[3] == 2)
                    {
                      tripleGrid[0][0][1] = offsetToward(tripleGrid[0][0][1],
                                   tripleGrid[0][1][1], screenHeight /10);
                      tileMap[0][0] = (short)tripleGrid[0][0][0];
                      tileMap[0][1] = (short)tripleGrid[0][0][1];
                      drawer.drawSprite(g, tileMap[0]);


                    }

                    break;
                  }
                }
                else
                {
                  drawer.drawFrame(g, null, 0,
                              selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                              10, 0, pauseTicks);
                }

                break;
              case 1:
                recordTotal = 3;
                if(pressed)
                {
                  if(chargeLevel < 30)
                  {
                    drawer.drawFrame(g, null, 0,
                                selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                9, 6, 0);
                  }
                  else if(SpriteSet.isSpriteFinished(colBuffer))
                  {
                    if(pauseTicks != unlockCount)
                    {
                      drawer.drawFrame(g, null, 0,
                                  selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                  9, 1, unlockCount);
                      if((pauseTicks - unlockCount) > 3)
                        unlockCount += 2;
                      else
                        unlockCount++;
                    }
                    else
                    {
                      drawer.drawFrame(g, null, 0,
                                  selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                  9, 1, pauseTicks);
                    }
                  }
                  else
                  {
                    drawer.drawSpriteAt(g, colBuffer, 0,
                                (selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]));
                  }

                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.setColor(0, 0, 255);

                  switch(tilePattern)
                  {
                  case 0:
                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    break;
                  case 1:
                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    g.drawLine(frameDelays[0] + 1, frameX[0],
                                      (frameY[0] + 1), frameSpeed[0]);
                    g.drawLine(frameDelays[0] - 1, frameX[0],
                                      (frameY[0] - 1), frameSpeed[0]);
                    break;
                  case 2:
                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    g.drawLine(frameDelays[1], frameX[1],
                                      frameY[1], frameSpeed[1]);
                    g.drawLine(frameDelays[2], frameX[2],
                                      frameY[2], frameSpeed[2]);
                    break;
                  case 3:
                    drawer.drawFrameLayer(g, null, frameDelays[0],
                                      frameX[0], 9, 5, 0, 0);

                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    break;
                  case 4:
                    drawer.drawFrameLayer(g, null, frameDelays[0],
                                      frameX[0], 9, 4, 0, 0);

                    g.drawLine(frameDelays[0], frameX[0],
                                      frameY[0], frameSpeed[0]);
                    break;
                  case 5:

                    if(!shielded)
                    {
                      g.drawLine(frameDelays[0], frameX[0], 
                                        frameY[0], frameSpeed[0]);
                      g.drawLine(frameDelays[1], frameX[1], 
                                        frameY[1], frameSpeed[1]);
                      g.drawLine(frameDelays[2], frameX[2], 
                                        frameY[2], frameSpeed[2]);
                    }
                    else
                    {
                      boolean bFlag = true;

                      for(int nIndex2 = 0; (nIndex2 < 
                           tileMapBack.length) && (bFlag); nIndex2++)
                      {
                        if(!SpriteSet.isSpriteFinished(tileMapBack[nIndex2]))
                          bFlag = false;
                      }

                      if(bFlag)
                      {
                        pressed = false;

                        onEffectsDone();

                        shielded = false;
                        clearMarks();


                      }

                      for(int nIndex3 = 0; nIndex3 < 
                              tileMapBack.length; nIndex3++)
                      {
                        if((nIndex3 <= foodCount) &&
                           (!SpriteSet.isSpriteFinished(tileMapBack[nIndex3])))
                        {
                          drawer.drawSprite(g,
                              tileMapBack[nIndex3]);
                          int nFrameIndex = drawer.currentFrame(
                              tileMapBack[nIndex3],
                              tileMapBack[nIndex3][6]);

                          if((nFrameIndex == 1) && (!musicOn))
                            startPulse(1);
                        }
                      }

                      foodCount++;
                    }
                    break;
                  }
                }
                else
                {
                  if(SpriteSet.isSpriteFinished(colBuffer))
                  {
                    if(pauseTicks != unlockCount)
                    {
                      drawer.drawFrame(g, null, 0,
                                    selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                    9, 1, unlockCount);
                      if((pauseTicks - unlockCount) > 3)
                        unlockCount += 2;
                      else
                        unlockCount++;
                    }
                    else
                    {
                      drawer.drawFrame(g, null, 0,
                                    selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1],
                                    9, 1, pauseTicks);
                    }
                  }
                  else
                  {
                    drawer.drawSpriteAt(g, colBuffer, 0,
                                  selectedIndex < 0 ? 0 : scrollOffsets[selectedIndex - 1]);
                  }

                  drawer.drawFrame(g, null, fourCounts[0], markerPos[1], 5, 6, 0);
                }

                break;
              }

            }

            recordTotal = 5;

            if(pendingPoints[3] != 0)
              confirmed = true;

            if(confirmed)
            {
              if(bonusTextPos[0] == bonusTextPos[2])
              {
                pendingPoints[3] = 0;
                confirmed = false;
              }
              else
              {
                bonusTextPos[0] = midpoint(bonusTextPos[0], bonusTextPos[2]);

                byte buf7[] = String.valueOf(pendingPoints[3]).getBytes();
                for(int nDrawX7 = 0; nDrawX7 < buf7.length; nDrawX7++)
                {
                  buf7[nDrawX7] -= 48;
                  drawer.drawFrame(g, null, bonusTextPos[0],
                                    bonusTextPos[1] + (nDrawX7 * digitSpacing),
                                    4, 5, buf7[nDrawX7]);
                }


              }
            }
            recordTotal = 6;
            if((playerFlags[0] != -1) && (sprite.status != 0) && (sprite.anim != null))
            {
              if(SpriteSet.isSpriteFinished(sprite.anim) &&
                  (sprite.status == 1))
              {
                sprite.anim = drawer.createSpriteSized(0, 0,
                    11, 0, 1, 0, -1, 1, 4);
              }
              sprite.anim[0] = (short) sprite.posY;
              sprite.anim[1] = (short) sprite.posX;
              drawer.drawSprite(g, sprite.anim);
            }
            recordTotal = 7;
            if(pressed)
            {
              switch(menuScreen)
              {
              case 1:
                if(mapRow != null)
                  drawer.drawSprite(g, mapRow);
                break;
              }
            }

            recordTotal = 8;
            if(inMenu)
            {
              switch(tilePattern)
              {
              case 1:
                if(tileMap[0] != null)
                  drawer.drawSprite(g, tileMap[0]);
                drawer.useClipRect = true;
                if(!emitters[11].visible)
                  emitters[11].updateAndDraw(g, 2, 20, 6, 0, 0);
                drawer.useClipRect = false;
                cameraX--;
                if(cameraX <= 0)
                  inMenu = false;
                break;
              case 2:
                if(tileMap[0] != null)
                  drawer.drawSprite(g, tileMap[0]);
                drawer.useClipRect = true;
                if(!emitters[11].visible)
                  emitters[11].updateAndDraw(g, 2, 20, 4, 0, 0);
                drawer.useClipRect = false;
                cameraX--;
                if(cameraX <= 0)
                {
                  inMenu = false;
                  clearMarks();
                }
                break;
              }
            }

            recordTotal = 9;
            for(int m = 0; m < maxAmmo; m++)
            {
              if(sprites[m].hitTimer >= frameInterval)
              {
                sprites[m].hitTimer = 0;
                if((sprites[m].status == 3) &&
                    SpriteSet.isSpriteFinished(sprites[m].anim))
                {
                  if((sprites[m].kind >= 5) &&
                      (!sprites[m].exploded))
                  {
                    sprites[m].hitActive = true;
                    sprites[m].hitTimer = 0;
                    sprites[m].exploded = true;
                    spawnSprite(m,
                                           sprites[m].width,
                                           sprites[m].height,
                                           sprites[m].posY +
                                           ((sprites[m].width / 2)),
                                           sprites[m].posX +
                                           ((sprites[m].height / 2)),
                                           10, 3);
                  }
                  else
                  {
                    tileX += scoreTable[retries][sprites[m].kind][7];
                    sprites[m].status = 0;
                    killCount++;
                    removeEnemy(m);
                    targetAnim[0] = null;
                    targetIndex[0] = -1;
                  }
                }
                else
                {
                  sprites[m].hitActive = false;
                  sprites[m].blinking = false;
                  sprites[m].damageValue = 0;
                  for(int nIndex9 = 0; nIndex9 < 3; nIndex9++)
                  {
                    sprites[m].damageText[nIndex9][0] = 0;
                    sprites[m].damageText[nIndex9][1] = 0;
                    sprites[m].damageText[nIndex9][2] = 0;
                  }

                }
              }
            }

            recordTotal = 10;

            if((playerFlags[0] == -1) &&
                (sprite.status == 3))
            {
              sprite.status = 0;
              playerFlags[0] = 0;
            }
            recordTotal = 11;

            for(int nIdx = 0; nIdx < maxAmmo; nIdx++)
            {
              if((drawOrder[nIdx] >= 0) && (drawOrder[nIdx] < 9))
              {
                int nEntity = drawOrder[nIdx];
                if(!sprites[nEntity].stunned)
                {
                  if((sprites[nEntity].kind == 4) &&
                      (sprites[nEntity].status  == 2) &&
                      (drawer.currentFrame(sprites[nEntity].anim,
                                    sprites[nEntity].anim[6]) >= 3) &&
                      (sprites[nEntity].projectile != null))
                  {
                    sprites[nEntity].projectile[0] = (short) sprites[nEntity].pathX;
                    sprites[nEntity].projectile[1] = (short) sprites[nEntity].pathY;
                    drawer.drawSprite(g, sprites[nEntity].projectile);
                    if(SpriteSet.isSpriteFinished(sprites[nEntity].projectile))
                      sprites[nEntity].projectile = null;
                  }
                  else if((sprites[nEntity].kind == 5) &&
                      (sprites[nEntity].status == 2))
                  {
                    switch(sprites[nEntity].attackKind)
                    {
                      case 0:
                        recordTotal = 0xc;
                        if((sprites[nEntity].anim[3] == 1) &&
                           (drawer.currentFrame(
                               sprites[nEntity].anim,
                               sprites[nEntity].anim[6]) >= 6))
                        {
                          if(drawer.currentFrame(sprites[nEntity].anim,
                                      sprites[nEntity].anim[6]) == 6)
                            startShake(1);

                          if(!musicOn)
                            startShake(1);

                          sprites[nEntity].projectile[0] = (short)
                                                  sprites[nEntity].pathX;
                          sprites[nEntity].projectile[1] = (short)
                                                  sprites[nEntity].pathY;
                          if(sprites[nEntity].projectile != null)
                          {
                            drawer.drawSprite(g, sprites[nEntity].projectile);
                            computeBounds(sprites[nEntity].projectile, 0x11);
                          }
                        }
                        break;
                      case 1:
                        recordTotal = 0xd;
                        if((sprites[nEntity].anim[3] == 2) &&
                           (drawer.currentFrame(sprites[nEntity].anim,
                                sprites[nEntity].anim[6]) >= 6))
                        {
                          if(drawer.currentFrame(sprites[nEntity].anim,
                                sprites[nEntity].anim[6]) == 6)
                          {
                            startShake(2);

                            cornerFrames[0][0][0] = sprites[nEntity].pathX;
                            cornerFrames[0][0][1] = 0;

                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = (fourSlots[1] +
                                                         fourSlots[3]);

                            cornerFrames[0][2][0] =
                                   MobileUtil.randomInt(
                                       400) + 100;
                            cornerFrames[0][2][1] =
                                   (((cornerFrames[0][0][1] +
                                        cornerFrames[0][1][1]) / 2));



                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 3;
                          }

                          sprites[nEntity].unusedN +=
                                    sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          Bezier.evaluate(cornerFrames[0],
                                    sprites[nEntity].unusedN);

                          if(sprites[nEntity].projectile != null)
                          {
                            sprites[nEntity].projectile[0] = (short)
                                                    cornerFrames[0][3][0];
                            sprites[nEntity].projectile[1] = (short)
                                                    cornerFrames[0][3][1];
                            if(sprites[nEntity].projectile != null)
                            {
                              drawer.drawSprite(g, sprites[nEntity].projectile);
                              if(sprites[nEntity].unusedN == 100)
                                sprites[nEntity].projectile = null;
                            }
                          }
                        }
                        break;
                      case 2:
                        recordTotal = 0xe;

                        if((sprites[nEntity].anim[3] == 3) &&
                           (drawer.currentFrame(sprites[nEntity].anim,
                               sprites[nEntity].anim[6]) > 6))
                        {
                          if(sprites[nEntity].projectile != null)
                          {
                            sprites[nEntity].projectile[0] = (short) beamLine[2];
                            sprites[nEntity].projectile[1] = (short) beamLine[3];
                          }

                          g.setClip(0, 0, screenWidth, screenHeight);
                          g.setColor(255, 0, 0);
                          g.drawLine(beamLine[0] + 1, beamLine[1],
                                             beamLine[2] + 1, beamLine[3]);
                          g.setColor(255, 0, 0);
                          g.drawLine(beamLine[0] - 1, beamLine[1],
                                             beamLine[2] - 1, beamLine[3]);
                          if(MobileUtil.randomInt(2) == 0)
                            g.setColor(0x8080ff);
                          else
                            g.setColor(0xffffff);
                          g.drawLine(beamLine[0], beamLine[1], beamLine[2], beamLine[3]);

                          if(sprites[nEntity].projectile != null)
                          {
                            drawer.drawSprite(g, sprites[nEntity].projectile);
                            int nFrameIndex = drawer.currentFrame(
                                sprites[nEntity].projectile,
                                sprites[nEntity].projectile[6]);
                            if((nFrameIndex == 1) &&
                               (!musicOn))
                              startPulse(1);
                          }
                        }
                        break;
                    }
                  }
                  else if((sprites[nEntity].kind == 6) &&
                      (sprites[nEntity].status == 2))
                  {
                    switch(sprites[nEntity].attackKind)
                    {
                      case 0:
                        recordTotal = 0xf;
                        if((sprites[nEntity].anim[3] == 2) &&
                           (drawer.currentFrame(sprites[nEntity].anim,
                                sprites[nEntity].anim[6]) >= 7))
                        {
                          if(drawer.currentFrame(sprites[nEntity].anim,
                                sprites[nEntity].anim[6]) == 7)
                          {
                            cornerFrames[0][0][0] = sprites[nEntity].posY +
                                                     sprites[nEntity].height / 2;
                            cornerFrames[0][0][1] =
                                                     sprites[nEntity].posX;
                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = fourSlots[1] + fourSlots[3];
                            cornerFrames[0][2][0] =
                                   ((cornerFrames[0][0][0] + cornerFrames[0][1][0]) / 2);
                            cornerFrames[0][2][1] =
                                   ((cornerFrames[0][0][1] + cornerFrames[0][1][1]) / 2);

                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 12;
                          }

                          sprites[nEntity].unusedN += 
                                   sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          Bezier.evaluate(cornerFrames[0], 
                                  sprites[nEntity].unusedN);

                          if(sprites[nEntity].projectile != null)
                          {
                            sprites[nEntity].projectile[0] = (short)
                                                    cornerFrames[0][3][0];
                            sprites[nEntity].projectile[1] = (short)
                                                    cornerFrames[0][3][1];
                            if(sprites[nEntity].projectile != null)
                            {
                              drawer.drawSprite(g, sprites[nEntity].projectile);
                            }
                            if(sprites[nEntity].unusedN == 100)
                              sprites[nEntity].projectile = null;
                          }
                        }
                        break;

                    case 1:
                        recordTotal = 0x10;
                        if((sprites[nEntity].anim[3] == 2) &&
                           (drawer.currentFrame(sprites[nEntity].anim,
                                   sprites[nEntity].anim[6]) >= 7))
                        {
                          if(drawer.currentFrame(sprites[nEntity].anim,
                                        sprites[nEntity].anim[6]) == 7)
                          {
                            cornerFrames[0][0][0] = sprites[nEntity].posY +
                                                         sprites[nEntity].height / 2;
                            cornerFrames[0][0][1] =
                                      sprites[nEntity].posX;
                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = fourSlots[1] + fourSlots[3];
                            cornerFrames[0][2][0] =
                                     ((cornerFrames[0][0][0] +
                                         cornerFrames[0][1][0]) / 2);
                            cornerFrames[0][2][1] =
                                     ((cornerFrames[0][0][1] +
                                         cornerFrames[0][1][1]) / 2);

                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 12;
                          }

                          sprites[nEntity].unusedN +=
                                     sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          Bezier.evaluate(cornerFrames[0],
                                    sprites[nEntity].unusedN);

                          if(sprites[nEntity].projectile != null)
                          {
                            sprites[nEntity].projectile[0] = (short)
                                                    cornerFrames[0][3][0];
                            sprites[nEntity].projectile[1] = (short)
                                                    cornerFrames[0][3][1];
                            drawer.drawSprite(g, sprites[nEntity].projectile);

                            if(sprites[nEntity].unusedN == 100)
                              sprites[nEntity].projectile = null;
                          }
                        }
                        break;
                      case 2:
                        recordTotal = 0x11;
                        if((sprites[nEntity].anim[3] == 2) &&
                           (drawer.currentFrame(sprites[nEntity].anim,
                                     sprites[nEntity].anim[6]) >= 7))
                        {
                          if(drawer.currentFrame(sprites[nEntity].anim,
                                 sprites[nEntity].anim[6]) == 7)
                          {
                            cornerFrames[0][0][0] = sprites[nEntity].posY +
                                                    sprites[nEntity].height / 2;
                            cornerFrames[0][0][1] = sprites[nEntity].posX;
                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = fourSlots[1];
                            cornerFrames[0][2][0] = ((cornerFrames[0][0][0] +
                                        cornerFrames[0][1][0]) / 2);
                            cornerFrames[0][2][1] = ((cornerFrames[0][0][1] +
                                        cornerFrames[0][1][1]) / 2);

                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 12;
                          }

                          sprites[nEntity].unusedN += 
                                 sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          Bezier.evaluate(cornerFrames[0],
                                 sprites[nEntity].unusedN);

                          if(sprites[nEntity].projectile != null)
                          {
                            sprites[nEntity].projectile[0] = (short)
                                                    cornerFrames[0][3][0];
                            sprites[nEntity].projectile[1] = (short)
                                                    cornerFrames[0][3][1];
                            drawer.drawSprite(g, sprites[nEntity].projectile);

                            if(sprites[nEntity].unusedN == 100)
                            {
                              if(sprites[nEntity].projectile[3] == 9)
                              {
                                sprites[nEntity].projectile = drawer.createSprite(
                                                     0, 0, 20, 10, 1, 0, -1, 1);
                              }
                              else if(sprites[nEntity].projectile[3] == 10)
                              {
                                if(SpriteSet.isSpriteFinished(
                                    sprites[nEntity].projectile))
                                {
                                  sprites[nEntity].projectile = null;
                                }
                              }
                            }
                          }
                        }
                        break;
                    }
                  }
                  else if((sprites[nEntity].kind == 7) &&
                      (sprites[nEntity].status == 2))
                  {
                    switch(sprites[nEntity].attackKind)
                    {
                      case 0:
                        recordTotal = 0x12;

                        sprites[nEntity].posY =
                                     midpoint(sprites[nEntity].posY,
                                              sprites[nEntity].savedY);
                        sprites[nEntity].posX =
                                     midpoint(sprites[nEntity].posX,
                                              sprites[nEntity].savedX);

                        if(sprites[nEntity].anim[3] == 4)
                        {
                          if((sprites[nEntity].posY == 
                               sprites[nEntity].savedY) &&
                             (sprites[nEntity].posX == 
                               sprites[nEntity].savedX))
                          {
                            sprites[nEntity].anim = drawer.createSpriteSized(
                                            0, 0,
                                            12 + sprites[nEntity].kind,
                                            1, 1, 0, -1, 1, 4);
                          }
                        }
                        else if(sprites[nEntity].anim[3] == 1)
                        {
                          if(drawer.currentFrame(sprites[nEntity].anim,
                                    sprites[nEntity].anim[6]) >= 3)
                          {
                            if(drawer.currentFrame(sprites[nEntity].anim,
                                    sprites[nEntity].anim[6]) == 3)
                            {
                              cornerFrames[0][0][0] = sprites[nEntity].posY + 0x1e;
                              cornerFrames[0][0][1] = sprites[nEntity].posX + 3;

                              cornerFrames[0][1][0] = fourSlots[0];
                              cornerFrames[0][1][1] = (fourSlots[1] +
                                              fourSlots[3]);

                              cornerFrames[0][2][0] =
                                          (cornerFrames[0][0][0] + cornerFrames[0][1][0]) / 2;
                              cornerFrames[0][2][1] =
                                          (cornerFrames[0][0][1] + cornerFrames[0][1][1]) / 2;

                              cornerFrames[1][0][0] = sprites[nEntity].posY + 0x1e;
                              cornerFrames[1][0][1] = sprites[nEntity].posX + 3;

                              cornerFrames[1][1][0] = fourSlots[0];
                              cornerFrames[1][1][1] = (fourSlots[1] +
                                              fourSlots[3]);

                              cornerFrames[1][2][0] =
                                          (cornerFrames[1][0][0] + cornerFrames[1][1][0]) / 2;
                              cornerFrames[1][2][1] =
                                          (cornerFrames[1][0][1] + cornerFrames[1][1][1]) / 2;

                              cornerFrames[2][0][0] = sprites[nEntity].posY + 0x1e;
                              cornerFrames[2][0][1] = sprites[nEntity].posX + 3;

                              cornerFrames[2][1][0] = fourSlots[0];
                              cornerFrames[2][1][1] = fourSlots[1] + fourSlots[3];

                              cornerFrames[2][2][0] =
                                          (cornerFrames[2][0][0] + cornerFrames[2][1][0]) / 2;
                              cornerFrames[2][2][1] =
                                          (cornerFrames[2][0][1] + cornerFrames[2][1][1]) / 2;

                              sceneIndex = 0;

                              sprites[nEntity].unusedN = 0;
                              sprites[nEntity].unusedO = 20;
                            }

                            sprites[nEntity].unusedN +=
                                     sprites[nEntity].unusedO;

                            if(sprites[nEntity].unusedN > 100)
                              sprites[nEntity].unusedN = 100;

                            Bezier.evaluate(cornerFrames[sceneIndex],
                                    sprites[nEntity].unusedN);

                            switch(sceneIndex)
                            {
                              case 0:
                                sprites[nEntity].projectile[0] = (short)
                                    cornerFrames[0][3][0];
                                sprites[nEntity].projectile[1] = (short)
                                    cornerFrames[0][3][1];
                                if(sprites[nEntity].projectile != null)
                                  drawer.drawSprite(g, sprites[nEntity].projectile);

                                if(sprites[nEntity].unusedN == 100)
                                {
                                  startShake(1);
                                  sceneIndex++;
                                  sprites[nEntity].unusedN = 0;
                                  sprites[nEntity].unusedO = 20;
                                  sprites[nEntity].projectile = null;

                                  Enemy.damage(
                                     sprites[nEntity].computeScore(retries));
                                }
                                break;
                              case 1:
                                sprites[nEntity].projectile2[0] =  (short)
                                                         cornerFrames[1][3][0];
                                sprites[nEntity].projectile2[1] =  (short)
                                                         cornerFrames[1][3][1];
                                if(sprites[nEntity].projectile2 != null)
                                  drawer.drawSprite(g, sprites[nEntity].projectile2);
                                if(sprites[nEntity].unusedN == 100)
                                {
                                  startShake(1);
                                  sprites[nEntity].unusedN = 0;
                                  sprites[nEntity].unusedO = 20;
                                  sceneIndex++;
                                  sprites[nEntity].projectile2 = null;

                                  Enemy.damage(
                                        sprites[nEntity].computeScore(retries));
                                }
                                break;
                              case 2:
                                sprites[nEntity].projectile3[0] =  (short)
                                                         cornerFrames[2][3][0];
                                sprites[nEntity].projectile3[1] =  (short)
                                                         cornerFrames[2][3][1];
                                if(sprites[nEntity].projectile3 != null)
                                  drawer.drawSprite(g, sprites[nEntity].projectile3);

                                if(sprites[nEntity].unusedN == 100)
                                {
                                  startShake(1);
                                  sprites[nEntity].projectile3 = null;
                                }
                                break;
                            }
                          }
                        }
                        break;
                      case 1:
                        recordTotal = 0x13;
                        sprites[nEntity].posY = midpoint(sprites[nEntity].posY,
                                                         sprites[nEntity].savedY);
                        sprites[nEntity].posX = midpoint(sprites[nEntity].posX,
                                                         sprites[nEntity].savedX);

                        if(sprites[nEntity].anim[3] == 4)
                        {
                          if((sprites[nEntity].projectile != null) &&
                             (sprites[nEntity].posY == 
                               sprites[nEntity].savedY) &&
                             (sprites[nEntity].posX == 
                               sprites[nEntity].savedX))
                          {
                            sprites[nEntity].anim = drawer.createSpriteSized(
                                  0, 0,
                                  12 + sprites[nEntity].kind,
                                  2, 1, 0, -1, 1, 4);

                            sprites[nEntity].projectile[0] =  (short) fourCounts[0];
                            sprites[nEntity].projectile[1] =  (short) fourSlots[1];
                          }
                        }
                        else if(sprites[nEntity].anim[3] == 2)
                        {
                          if(SpriteSet.isSpriteFinished(sprites[nEntity].anim))
                          {
                            sprites[nEntity].anim = drawer.createSpriteSized(
                                      0, 0, 12 + 
                                      sprites[nEntity].kind,
                                      3, 2, 0, -1, 1, 4);
                            timers[7] = System.currentTimeMillis();
                          }
                        }
                        else if(sprites[nEntity].anim[3] == 3)
                        {
                          if((sprites[nEntity].projectile) != null)
                          {
                            drawer.drawSprite(g, sprites[nEntity].projectile);
                            Enemy.damage(sprites[nEntity].computeScore(retries) / 3);
                          }
                          if((System.currentTimeMillis() - timers[7]) >= 2000)  //2 secs
                            sprites[nEntity].projectile = null;
                        }
                        break;
                      case 2:
                        recordTotal = 0x14;
                        if((sprites[nEntity].anim[3] == 2) &&
                           (drawer.currentFrame(sprites[nEntity].anim,
                               sprites[nEntity].anim[6]) >= 7))
                        {
                          if(drawer.currentFrame(sprites[nEntity].anim,
                                 sprites[nEntity].anim[6]) == 7)
                          {
                            cornerFrames[0][0][0] =
                                    sprites[nEntity].posY + sprites[nEntity].height / 2;
                            cornerFrames[0][0][1] =
                                    sprites[nEntity].posX;
                            cornerFrames[0][1][0] = fourSlots[0];
                            cornerFrames[0][1][1] = fourSlots[1];
                            cornerFrames[0][2][0] =
                                     ((cornerFrames[0][0][0] + cornerFrames[0][1][0]) / 2);
                            cornerFrames[0][2][1] =
                                     ((cornerFrames[0][0][1] + cornerFrames[0][1][1]) / 2);

                            sprites[nEntity].unusedN = 0;
                            sprites[nEntity].unusedO = 12;
                          }

                          sprites[nEntity].unusedN +=
                                 sprites[nEntity].unusedO;

                          if(sprites[nEntity].unusedN > 100)
                            sprites[nEntity].unusedN = 100;

                          Bezier.evaluate(cornerFrames[0],
                                 sprites[nEntity].unusedN);

                          sprites[nEntity].projectile[0] = (short)
                                                  cornerFrames[0][3][0];
                          sprites[nEntity].projectile[1] = (short)
                                                  cornerFrames[0][3][1];
                          if(sprites[nEntity].projectile != null)
                            drawer.drawSprite(g, sprites[nEntity].projectile);

                          if(sprites[nEntity].unusedN == 100)
                          {
                            if(sprites[nEntity].projectile[3] == 9)
                            {
                              sprites[nEntity].projectile = drawer.createSprite(
                                                   0, 0, 20, 10, 1, 0, -1, 1);
                            }
                            else if(sprites[nEntity].projectile[3] == 10)
                            {
                              if(SpriteSet.isSpriteFinished(sprites[nEntity].projectile))
                              {
                                sprites[nEntity].projectile = null;
                              }
                            }
                          }
                        }
                        break;
                    }
                  }
                }
              }
            }

            recordTotal = 21;

            drawHud(g);

            recordTotal = 0x17;

            if(state == 1)
            {
              drawer.drawFrame(g, null, 0, 0, 5, 7, 0);
              return;
            }
            if(state == 2) {
              if(vibrate)
              {
                drawer.drawFrame(g, null, 0, 0,
                      5, 5, (autoFire ? 0 : 1));
              }
              return;
            }
            if(state == 20) {
              drawer.drawFrame(g, null, 0, 0,
                  7, 1, 2);
            }

            if(flagSet)
            {
              drawOverlay(g, flagIndex - 1);
              return;
            }

            break;
          case 4:
        	if (!exitFound)
        	{
        		menu.slideOffset[0] /= 2;
        		
        		if (menu.slideOffset[0] == 1)
        			menu.slideOffset[0] = -4;
        		else if (menu.slideOffset[0] == -1)
        			menu.slideOffset[0] = 0;
        	}
        	else
        	{
                menu.slideOffset[0] *= 2;
                if(menu.slideOffset[0] >= screenWidth / 2)
                {
                	queueSound(0, true);
                  resetState();
                  timers[0] = System.currentTimeMillis();
                }

        	}

            drawer.drawFrame(g, null, 0, 0, 5, 0, level);
            if(!loading) {
              drawer.drawFrame(g, null, menu.slideOffset[0], 0, 4, 0, level);
              drawer.drawFrame(g, null, menu.slideOffset[0], 0, 4, 1, menuScreen);

              byte buf10[] = String.valueOf(stageScores[retries][level]).getBytes();

              int nDifDig = 3 - buf10.length;

              for(int nDrawX10 = 0; nDrawX10 < buf10.length; nDrawX10++)
              {
                buf10[nDrawX10] -= 48;
                drawer.drawFrame(g, null, menu.slideOffset[0] + menu.scoreDigits[nDrawX10 + nDifDig][0],
                                  menu.scoreDigits[nDrawX10 + nDifDig][1],
                                  4, 4, buf10[nDrawX10]);
              }


              if(stageRecords[retries][level] != 1)
              {

                byte buf11[] = String.valueOf(stageRecords[retries][level]).getBytes();

                int nDifDig2 = 4 - buf11.length;

                for(int nDrawX11 = 0; nDrawX11 < buf11.length; nDrawX11++)
                {
                  buf11[nDrawX11] -= 48;
                  drawer.drawFrame(g, null, menu.slideOffset[0] + menu.recordDigits[nDrawX11 + nDifDig2][0],
                                    menu.recordDigits[nDrawX11 + nDifDig2][1],
                                    4, 5,
                                    buf11[nDrawX11]);
                }
              }
            } else {
              drawer.drawFrame(g, null, menu.slideOffset[0], 0, 4, 6, level);
              drawer.drawFrame(g, null, menu.slideOffset[0], 0, 4, 1, menuScreen);

              byte buf12[] = String.valueOf(bossScores[retries][level]).getBytes();
              int nDifDig3 = 3 - buf12.length;

              for(int nDrawX12 = 0; nDrawX12 < buf12.length; nDrawX12++)
              {
                buf12[nDrawX12] -= 48;
                drawer.drawFrame(g, null, menu.slideOffset[0] + menu.scoreDigits[nDrawX12 + nDifDig3][0],
                                  menu.scoreDigits[nDrawX12 + nDifDig3][1],
                                  4, 4,
                                  buf12[nDrawX12]);
              }

              if(bossFlags[retries][level] != 1)
              {
                byte buf13[] = String.valueOf(stageRecords[retries][level]).getBytes();
                int nDifDig4 = 4 - buf13.length;
                for(int nDrawX13 = 0; nDrawX13 < buf13.length; nDrawX13++)
                {
                  buf13[nDrawX13] -= 48;
                  drawer.drawFrame(g, null, menu.slideOffset[0] + menu.recordDigits[nDrawX13 + nDifDig4][0],
                                    menu.recordDigits[nDrawX13 + nDifDig4][1],
                                    4, 5, 
                                    buf13[nDrawX13]);
                }
              }
            }
            drawHud(g);
            return;
          case 5:
            drawer.drawFrame(g, null, 0, 0, 2, 0, 0);

            drawer.drawFrame(g, null, 0, 0, 2, 0, 1);


            drawer.drawFrame(g, null, 0, 0, 7,
                              0, 2 + (soundEnabled ?
                              0 : 1));

            return;
          case 6:
            drawer.drawFrame(g, null, 0, 0, 6, 0, 0);
            drawer.drawFrame(g, null, 0, 0, 6, 9, 0);
            drawer.drawFrame(g, null, 0, 0, 6, 7 +
                     menuScreen, 0);
            
            byte buf1[] = String.valueOf(tileX).getBytes();

            int nDifDig1 = 4 - buf1.length;

            for(int nDrawX1 = 0; nDrawX1 < buf1.length; nDrawX1++)
            {
              buf1[nDrawX1] -= 48;
              drawer.drawFrame(g, null, menu.totalDigits[nDrawX1 + nDifDig1][0],
                                menu.totalDigits[nDrawX1 + nDifDig1][1],
                                4, 3, 
                                buf1[nDrawX1]);
            }

            if(modeIndex <= 5)
              drawer.drawFrame(g, null, 0, 0, 6, 1 + menuScreen, modeIndex);
            else if(modeIndex <= 11)
              drawer.drawFrame(g, null, 0, 0, 6, 3, modeIndex - 6);


            if(modeIndex != 12)
            {
              if(levelStatus[modeIndex] < 3)
              {
                byte buf5[] = String.valueOf(slotTable[currentSlot()][1]).getBytes();
                int nDifDig5 = 4 - buf5.length;
                for(int nDrawX5 = 0; nDrawX5 < buf5.length; nDrawX5++)
                {
                  buf5[nDrawX5] -= 48;
                  drawer.drawFrame(g, null, menu.bonusDigits[nDrawX5 + nDifDig5][0],
                                    menu.bonusDigits[nDrawX5 + nDifDig5][1],
                                    4, 4, buf5[nDrawX5]);
                }
              }

              if(levelStatus[modeIndex] != 0)
              {
                drawer.drawFrame(g, null, 0, 0, 6, 5, levelStatus[modeIndex] - 1);
              }
            }

            for(int nCounter = 0; nCounter < 12; nCounter++)
            {
              if(levelStatus[nCounter] == 0)
              {
                if(nCounter < 6)
                  drawer.drawFrame(g, null, menu.levelGrid[0], menu.levelGrid[1] +
                           (nCounter * menu.levelGrid[2]),
                           5, 8, 1);
                else
                  drawer.drawFrame(g, null, menu.levelGrid[0] + menu.levelGrid[3],
                           menu.levelGrid[1] + ((nCounter - 6) * menu.levelGrid[2]),
                           5, 8, 1);
              }
            }

            if(modeIndex <= 5)
            {
              drawer.drawFrame(g, null, menu.levelGrid[0], menu.levelGrid[1] + 
                       (modeIndex * menu.levelGrid[2]),
                       6, 
                       11, 0);
              return;
            }
            else if(modeIndex <= 11)
            {
              drawer.drawFrame(g, null, menu.levelGrid[0] + menu.levelGrid[3],
                       menu.levelGrid[1] + ((modeIndex - 6) * menu.levelGrid[2]),
                       6, 11, 0);
              return;
            }
            else if(modeIndex == 12)
            {
              drawer.drawFrame(g, null, 0, 0, 6, 6, 0);
              return;
            }

            break;
          case 8:
            for(int nLayer = 0; nLayer < 3; nLayer++)
              drawer.drawFrameLayer(g, null, 0, 0, 21, 0, 0, nLayer);


            drawer.clipEnabled = false;
            g.setClip(menu.scrollClip[0], menu.scrollClip[1], menu.scrollClip[2], menu.scrollClip[3]);

            drawer.drawFrameLayer(g, null, -nextScene, 0, 21, 0, 0, 3);

            drawer.clipEnabled = true;

            nextScene -= 5;

            if(nextScene <= -menu.scrollClip[2])
            {
              if(!animating)
              {
                resetTransition(2);
              }
            }

            paintTransition(g, 1);

            if(animDone)
            {
              startBonus();
              return;
            }

            break;
          case 9:
              g.setColor(0, 0, 0);
              g.setClip(0, 0, screenWidth, screenHeight);
              g.fillRect(0, 0, screenWidth, screenHeight);
              g.setClip(0, 0, screenWidth, screenHeight);
              SpriteSet.drawOutlinedString(g, "Debug:"+lives, 120, 120, 1, 1, 0xffffff, 0xffffff, 20);
              break;
          case 16:
              switch(introStep)
              {
              case 0:
                drawer.drawSprite(g, backdrop);

                if(menuScreen == 1)
                  drawer.drawFrame(g, null, 0, 0, 9, 0, 0);
                else
                  drawer.drawFrame(g, null, 0, 0, 10, 0, 0);

                if((System.currentTimeMillis() - timers[3]) >= 3000)
                  introStep = 1;

                return;
              case 1:
                drawer.drawSprite(g, backdrop);

                if(menuScreen == 1)
                  drawer.drawFrame(g, null, 0, 0, 9, 0, 0);
                else {
                  drawer.drawFrame(g, null, 0, 0, 10, 0, 0);
                }

                  drawer.drawFrame(g, null, 0, 0, 7,
                               1, menuScreen);

                  drawer.drawFrame(g, null, 0, 0, 4,
                               1, menuScreen);

                return;
              case 2:
                drawer.drawSprite(g, backdrop);

                drawer.drawSprite(g, colBuffer);

                if(menuScreen == 1)
                {
                  if(SpriteSet.isSpriteFinished(colBuffer))
                  {
                    pauseTicks = 8;
                    short aArray[] = drawer.getFrame(9, 1, pauseTicks, 4);
                    corners[0][0] = aArray[1];
                    corners[0][1] = aArray[2];

                    short aArray2[] = drawer.getFrame(9, 1, pauseTicks, 2);
                    corners[0][0] += aArray2[6];
                    corners[0][1] -= aArray2[7];
                    corners[1][1] = (0 - pauseTicks * aArray2[7]);

                    chargeLevel = 0;
                    cursorX = 10;
                    corners[2][1] = 0;
                    int nTimer4 = (screenWidth - aArray2[6]) / 5 * pauseTicks;
                    corners[2][0] = searchStart(nTimer4);
                    chargeLevel = 0;
                    cursorX = 5;

                    for(int nIndex = 0; nIndex < tileMapBack.length; nIndex++) {
                        tileMapBack[nIndex] = drawer.createSpriteSized(fourCounts[0],
                                34 * nIndex, 20,
                                14, 1,
                                0, -1, 1, 4);
                    }

                    corners[1][0] = fourCounts[0];
                    frameDelays[0] = 0;
                    frameX[0] = 0;
                    introStep = 3;
                    shielded = false;
                  }
                  return;
                }
                if((menuScreen == 0) &&
                        SpriteSet.isSpriteFinished(colBuffer))
                {
                  pauseTicks = 8;
                  short aArray3[] = drawer.getFrame(9, 1, pauseTicks, 4);
                  corners[1][0] = aArray3[1];
                  corners[1][1] = aArray3[2];
                  short aArray4[] = drawer.getFrame(9, 1, pauseTicks, 2);
                  corners[1][0] += aArray4[6];
                  corners[1][1] -= aArray4[7];
                  corners[0][1] = (0 - pauseTicks * aArray4[7]);
                  chargeLevel = 50;
                  cursorX = 10;
                  corners[2][1] = 0;
                  int nTimer2 = (screenWidth - aArray4[6]) / 5 * pauseTicks;
                  corners[2][0] = searchStart(nTimer2);
                  chargeLevel = 0;
                  cursorX = 5;

                  for(int nIndex2 = 0; nIndex2 < tileMapBack.length; nIndex2++) {
                      tileMapBack[nIndex2] = drawer.createSpriteSized(fourCounts[0],
                                                   34 * nIndex2, 20,
                                                   14, 1, 0,
                                                   -1, 1, 4);
                  }

                  corners[0][0] = fourCounts[0];
                  frameDelays[0] = 0;
                  frameX[0] = 0;
                  introStep = 3;
                  shielded = false;
                  return;
                }

                return;
              case 3:
                drawer.drawSprite(g, backdrop);

                if(menuScreen == 1) {
                  drawer.drawFrame(g, null, 0, 0, 9, 6, 0);
                }  else {
                  drawer.drawSprite(g, colBuffer);
                }

                if(!shielded)
                {
                  g.setClip(0, 0, screenWidth, screenHeight);
                  g.setColor(0, 0, 255);
                  g.drawLine(frameDelays[0], frameX[0],
                                    frameY[0], frameSpeed[0]);
                  g.drawLine(frameDelays[1], frameX[1],
                                    frameY[1], frameSpeed[1]);
                  g.drawLine(frameDelays[2], frameX[2],
                                    frameY[2], frameSpeed[2]);
                  return;
                }

                boolean bFlag = true;
                for(int nIndex3 = 0; (nIndex3 < 6) && (bFlag); nIndex3++) {
                    if(!SpriteSet.isSpriteFinished(tileMapBack[nIndex3]))
                        bFlag = false;
                }

                if(bFlag)
                  introStep = 4;

                for(int nIndex4 = 0; nIndex4 < tileMapBack.length; nIndex4++)
                {
                  if((nIndex4 <= foodCount) &&
                      (!SpriteSet.isSpriteFinished(tileMapBack[nIndex4])))
                  {
                    drawer.drawSprite(g, tileMapBack[nIndex4]);
                  }
                }

                foodCount++;

                return;
              case 4:
                drawer.drawSprite(g, backdrop);

                drawer.drawSprite(g, colBuffer);

                drawer.drawFrame(g, null, 0, 0, 7, 1, 2);
                break;
              }

              return;
          case 21:
            for(int nLayerAgain = 0; nLayerAgain <= 6; nLayerAgain++)
            {
              if(nLayerAgain != 5)
              {
                drawer.drawFrameLayer(g, null, 0, 0, 3, 0,
                                         menuScreen, nLayerAgain);
              }
              else
              {
                drawer.clipEnabled = false;
                g.setClip(menu.creditsClip[0], menu.creditsClip[1], menu.creditsClip[2], menu.creditsClip[3]);
                drawer.drawFrameLayer(g, null, -nextScene, 0, 3, 0, 
                          menuScreen, nLayerAgain);
                drawer.clipEnabled = true;
                nextScene -= 2;
                if(nextScene < -menu.creditsClip[2])
                  nextScene = menu.creditsClip[2];
              }

            }
            break;

          case 34:
            drawer.drawFrameLayer(g, null, 0, 0, 8, 1, 0, 0);

            menu.slideOffset[0] /= 2;
            if(menu.slideOffset[0] == -1)
              menu.slideOffset[0] = 4;
            else if(menu.slideOffset[0] == 1)
              menu.slideOffset[0] = 0;

            for(int nLayer = 1; nLayer <= 3; nLayer++)
              drawer.drawFrameLayer(g, null, menu.slideOffset[0], 0, 8, 1, 0, nLayer);

            for(int nArrIdx = 0; nArrIdx < 0xa; nArrIdx++)
            {
              if((lastItemIndex != nArrIdx) || (!needsRedraw))
              {
                int nDifDig6 = String.valueOf(scores[nArrIdx]).length();
                String str = "";
                for(int nIndex = nDifDig6; nIndex < 5; nIndex++)
                  str = String.valueOf(str).concat("0");

                byte buf7[] = String.valueOf(str + scores[nArrIdx]).getBytes();

                for(int nDrawX7 = 0; nDrawX7 < buf7.length; nDrawX7++)
                {
                  buf7[nDrawX7] -= 48;
                  if(nArrIdx < 5)
                  {
                    drawer.drawFrame(g, null, menu.slideOffset[0] + menu.hiScoreGrid[0] +
                              (nArrIdx * menu.hiScoreGrid[3]),
                              menu.hiScoreGrid[1] + (nDrawX7 * menu.hiScoreGrid[2]),
                              4, 3, buf7[nDrawX7]);
                  }
                  else
                  {
                    drawer.drawFrame(g, null, menu.slideOffset[0] + menu.hiScoreGrid[0] +
                              ((nArrIdx - 5) * menu.hiScoreGrid[3]),
                              menu.hiScoreGrid[1] + menu.hiScoreGrid[4] +
                              (nDrawX7 * menu.hiScoreGrid[2]),
                              4, 3, buf7[nDrawX7]);
                  }
                }
              }
            }

            drawer.drawSpriteAt(g, hud[0], menu.slideOffset[0], 0);
            return;

	      default:
        	  break;
      }
    }
  }
  
}
